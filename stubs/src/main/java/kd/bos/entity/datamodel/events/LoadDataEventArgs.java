// Stand-in for the platform: the event before a stored record is loaded into a form.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class LoadDataEventArgs extends EventObject {
    public LoadDataEventArgs(Object source) {
        super(source);
    }
}

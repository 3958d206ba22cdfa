// Stand-in for the platform: the event before imported rows are written into entries (source: entry key to rows).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.plugin.importentry.resolving.ImportEntryData;

public class BeforeImportEntryEventArgs extends EventObject {
    private boolean cancel;

    public BeforeImportEntryEventArgs(Map<String, List<ImportEntryData>> source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }
}

// Stand-in for the platform: where one base-data record is referenced (entity id, record pk, field).
package kd.bos.basedataref;

import java.util.ArrayList;
import java.util.List;

public class BaseDataCheckRefrenceResult {
    private final List<String[]> refs = new ArrayList<>();

    /** Each element: {entity id, record pk, field key}. */
    public List<String[]> getRefs() {
        return refs;
    }
}

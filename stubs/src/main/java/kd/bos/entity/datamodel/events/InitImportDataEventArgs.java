// Stand-in for the platform: the event before imported records are built (cancel messages per source row).
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InitImportDataEventArgs extends EventObject {
    private final List<Map<String, Object>> sourceDataList;
    private final Map<Integer, List<String>> cancelMessages = new TreeMap<>();

    public InitImportDataEventArgs(Object source, List<Map<String, Object>> sourceDataList) {
        super(source);
        this.sourceDataList = sourceDataList;
    }

    public List<Map<String, Object>> getSourceDataList() {
        return sourceDataList;
    }

    public void addCancelMessage(int index, int row, int col, String message) {
        List<String> list = cancelMessages.get(index);
        if (list == null) {
            list = new ArrayList<>();
            cancelMessages.put(index, list);
        }
        list.add(message);
    }

    /** Source row index to its cancel messages; cancelled rows are not imported. */
    public Map<Integer, List<String>> getCancelMessages() {
        return cancelMessages;
    }
}

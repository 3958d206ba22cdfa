// Stand-in for the platform: background tasks: the work runs at once, then a progress form is shown that closes back with {"taskinfo": TaskInfo json}.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;

public final class Tasks {
    public static final String PROGRESS_FORM = "bos_taskprogress";
    private static final List<TaskInfo> TASKS = new ArrayList<>();

    private Tasks() {
    }

    /** Runs the work (its result is data.success) and shows the progress form on the view with the close callback. */
    public static TaskInfo dispatch(IFormView view, String name, CloseCallBack closeCallBack, Supplier<Boolean> work) {
        TaskInfo t = new TaskInfo();
        t.setId(String.valueOf(Store.newId()));
        t.setName(name);
        JSONObject data = new JSONObject();
        try {
            data.put("success", Boolean.TRUE.equals(work.get()));
        } catch (RuntimeException e) {
            data.put("success", false);
            data.put("message", e.getMessage());
        }
        t.setData(data.toJSONString());
        t.setTaskEnd(true);
        synchronized (TASKS) {
            TASKS.add(t);
        }
        if (view != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(PROGRESS_FORM);
            p.setCaption(name);
            p.getOpenStyle().setShowType(ShowType.Modal);
            p.setCustomParam("taskinfo", JSON.toJSONString(t));
            p.setCloseCallBack(closeCallBack);
            view.showForm(p);
        }
        return t;
    }

    public static void clear() {
        synchronized (TASKS) {
            TASKS.clear();
        }
    }
}

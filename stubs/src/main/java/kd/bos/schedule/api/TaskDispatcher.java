// Stand-in for the platform: dispatches a background task: the work runs at once, then a progress form is shown that closes back with {"taskinfo": TaskInfo json}.
package kd.bos.schedule.api;

import java.util.function.Supplier;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class TaskDispatcher {
    private static final String PROGRESS_FORM = "bos_taskprogress";

    private TaskDispatcher() {
    }

    /** Runs the work (its result is data.success) and shows the progress form on the view with the close callback. */
    public static void dispatch(IFormView view, String name, CloseCallBack closeCallBack, Supplier<Boolean> work) {
        TaskInfo t = new TaskInfo();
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
        if (view != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(PROGRESS_FORM);
            p.setCaption(name);
            p.getOpenStyle().setShowType(ShowType.Modal);
            p.setCustomParam("taskinfo", JSON.toJSONString(t));
            p.setCloseCallBack(closeCallBack);
            view.showForm(p);
        }
    }
}

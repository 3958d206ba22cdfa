// Stand-in for the platform: a control of a form (key, click listeners).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    private final String key;
    private final FormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<Object> itemClickListeners = new ArrayList<>();

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public FormView getView() {
        return view;
    }

    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }

    /** A plug-in that item clicks of this toolbar reach. */
    public void addItemClickListener(Object plugin) {
        if (!itemClickListeners.contains(plugin)) {
            itemClickListeners.add(plugin);
        }
    }

    public List<Object> getItemClickListeners() {
        return itemClickListeners;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + key + ")";
    }
}

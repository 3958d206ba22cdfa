// Stand-in for the platform: a tab container (pages, current page, selection listeners).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
    private final List<String> pages;
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(String key, FormView view, List<String> pages) {
        super(key, view);
        this.pages = pages;
        this.currentTab = pages.isEmpty() ? null : pages.get(0);
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Makes the page current (no select event, as when the code does it). */
    public void activeTab(String page) {
        currentTab = page;
    }

    public void addTabSelectListener(TabSelectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return listeners;
    }

    public List<Control> getItems() {
        List<Control> items = new ArrayList<>();
        for (String p : pages) {
            items.add(getView().getControl(p));
        }
        return items;
    }
}

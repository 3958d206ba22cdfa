// Stand-in for the platform: the edit control of a field (caption, must-input).
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public FieldEdit(String key, FormView view) {
        super(key, view);
    }

    /** A copy of the current caption. */
    public LocaleString getDisplayName() {
        LocaleString copy = new LocaleString();
        copy.putAll(getView().getCaptionLocale(getKey()));
        return copy;
    }

    public void setCaption(LocaleString caption) {
        getView().setCaption(getKey(), caption);
    }

    public void setMustInput(boolean mustInput) {
        getView().setMustInput(getKey(), mustInput);
    }
}

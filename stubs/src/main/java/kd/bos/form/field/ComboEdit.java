// Stand-in for the platform: the edit control of a combo field.
package kd.bos.form.field;

import kd.bos.form.FormView;

public class ComboEdit extends FieldEdit {
    public ComboEdit(String key, FormView view) {
        super(key, view);
    }
}

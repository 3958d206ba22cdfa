// Stand-in for the platform: the edit control of a multi-base-data field.
package kd.bos.form.field;

import kd.bos.form.FormView;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(String key, FormView view) {
        super(key, view);
    }
}

// Stand-in for the platform: a clickable icon control.
package kd.bos.form.control;

import kd.bos.form.FormView;

public class Vector extends Control {
    public Vector(String key, FormView view) {
        super(key, view);
    }
}

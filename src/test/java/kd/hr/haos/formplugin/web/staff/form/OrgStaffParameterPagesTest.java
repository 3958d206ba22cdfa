/*
 * Checks two parameter pages. The staffing parameter detail page registers its own plugin list as
 * the toolbar's click listeners. The staff system-data page embeds homs_staffinner into
 * flexstaffrule only when its parent is the parameter console.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** The staffing parameter detail page and the staff system-data page. */
public class OrgStaffParameterPagesTest {

    @Before
    public void setUp() {
        // Clearing and resetting means each test opens its pages with no stored data or views left
        // over.
        Store.clear();
        Host.reset();
    }

    @Test
    public void parameterDetailPageListensToItsToolbar() {
        FormView page = Host.open("homs_staffparam");
        assertTrue(page.getPlugins().get(0) instanceof OrgParameterConsoleValidatorEdit);
        // The plugin list and the toolbar's listener list must be equal, with the same members in
        // the same order.
        assertEquals(page.getPlugins(), page.getControl("toolbarap").getItemClickListeners());
    }

    /**
     * The parent may be null, in which case the page opens with no parent view.
     */
    private static FormView openSysData(FormView parent) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("homs_staffsysdata");
        return Host.open(param, parent);
    }

    @Test
    public void sysDataPageEmbedsTheRuleSetOnlyUnderTheParameterConsole() {
        FormView page = openSysData(Host.open("homs_parameterconsole"));
        FormShowParameter shown = page.getLastShownForm();
        assertEquals("homs_staffinner", shown.getFormId());
        assertEquals(ShowType.InContainer, shown.getOpenStyle().getShowType());
        assertEquals("flexstaffrule", shown.getOpenStyle().getTargetKey());
        assertTrue(page.isVisible("flexstaffruleset"));

        // Under homs_staffinner itself, the page hides the rule set and embeds nothing.
        page = openSysData(Host.open("homs_staffinner"));
        assertFalse(page.isVisible("flexstaffruleset"));
        assertTrue(page.getShownForms().isEmpty());

        // With no parent, the rule set stays visible but nothing is embedded.
        page = openSysData(null);
        assertTrue(page.isVisible("flexstaffruleset"));
        assertTrue(page.getShownForms().isEmpty());
    }
}

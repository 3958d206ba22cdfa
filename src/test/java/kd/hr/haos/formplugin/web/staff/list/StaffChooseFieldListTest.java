/*
 * Tests the field-chooser list haos_staff_choosefield. Each test opens it through open() with an
 * entity name and three mode flags, then compares the ids of the shown rows with an expected
 * string. An id is a dotted key path joined by | to the type of the field: the referenced entity
 * for base-data fields, or Date. Store.clear and Host.reset run before each test, so no test
 * depends on what another one left behind.
 */
package kd.hr.haos.formplugin.web.staff.list;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;

/** The field chooser lists the fields of the entity its caller names. */
public class StaffChooseFieldListTest {

    @Before
    public void setUp() {
        Store.clear();
        Host.reset();
    }

    /**
     * The four options go in as custom parameters. mustDB and onlyDate are the strings "1" or "0",
     * not booleans, and fieldEntityType may be null.
     */
    private static ListView open(String entity, String mustDB, String onlyDate, String fieldEntityType) {
        Map<String, Object> params = new HashMap<>();
        params.put("paramEntityName", entity);
        params.put("mustDB", mustDB);
        params.put("onlyDate", onlyDate);
        params.put("fieldEntityType", fieldEntityType);
        return Host.openList("haos_staff_choosefield", params, null);
    }

    /**
     * Reads only the current page, so after listPage it holds one page while getDataCount still
     * gives the full total.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (DynamicObject row : list.getPageData()) {
            ids.add(row.getString("id"));
        }
        return ids;
    }

    @Test
    public void listsBaseDataFieldsAndTheirBaseDataSubFields() {
        // With mustDB "1" the rows come sorted by key path, and base-data fields reach one level
        // down. parentorg.parentorg is listed but not expanded further.
        ListView list = open("haos_adminorgdetail", "1", "0", null);
        assertEquals("[org|bos_org, parentorg|haos_adminorgdetail, parentorg.org|bos_org, "
                + "parentorg.parentorg|haos_adminorgdetail, parentorg.struct_parent_org|haos_adminorgdetail]",
                ids(list).toString());
        assertEquals(5, list.getDataCount());
        // Row 2 is parentorg.org, whose name joins the display names of both levels with a dot, in
        // the same order as its id.
        assertEquals("上级组织.组织体系管理组织", list.getPageData().get(2).getString("name"));
        // fields without a display name are named by their keys
        assertEquals("parent.parent", open("test_nameless", "0", "0", null).getPageData().get(1).getString("name"));
    }

    @Test
    public void fieldEntityTypeKeepsOnlyFieldsOfThatEntity() {
        // struct_parent_org.org appears here with mustDB "0", while the mustDB "1" listing has no
        // struct_parent_org at all, so mustDB changes which top-level fields are listed.
        assertEquals("[org|bos_org, parentorg.org|bos_org, struct_parent_org.org|bos_org]", ids(open("haos_adminorgdetail", "0", "0", "bos_org")).toString());
    }

    @Test
    public void dateModeListsDateFieldsButTheSkippedKeys() {
        assertEquals("[startdate|Date, enddate|Date]", ids(open("hrpi_empposorgrel", "1", "1", null)).toString());
        // An entity with nothing left in date mode is expected to give an empty list, not an
        // error.
        assertEquals("[]", ids(open("haos_adminorgdetail", "1", "1", null)).toString());
    }

    @Test
    public void typedFilterAndPagingNarrowTheRows() {
        ListView list = open("haos_adminorgdetail", "1", "0", null);
        ((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(new QFilter("number", "ftlike", "parentorg."));
        // With the arguments 1, 1 the page holds only the second of those three rows. The count of
        // 3 shows that the total is taken from the filter before paging.
        Host.listPage(list, 1, 1);
        assertEquals("[parentorg.parentorg|haos_adminorgdetail]", ids(list).toString());
        assertEquals(3, list.getDataCount());
    }
}

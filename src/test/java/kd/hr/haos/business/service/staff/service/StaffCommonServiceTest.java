package kd.hr.haos.business.service.staff.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StaffCommonServiceTest {

    @Test
    public void elasticValueRoundsPercentByRoundTypeAndAddsAbsoluteCount() {
        // 7 × 115% = 8.05
        assertEquals(Integer.valueOf(8), StaffCommonService.elasticValueCalc(null, "2", 15, 7));
        assertEquals(Integer.valueOf(9), StaffCommonService.elasticValueCalc("2", "2", 15, 7));
        assertEquals(Integer.valueOf(8), StaffCommonService.elasticValueCalc("3", "2", 15, 7));
        // 10 × 105% = 10.5
        assertEquals(Integer.valueOf(11), StaffCommonService.elasticValueCalc("1", "2", 5, 10));
        assertEquals(Integer.valueOf(13), StaffCommonService.elasticValueCalc("2", "1", 3, 10));
        assertNull(StaffCommonService.elasticValueCalc("1", "2", 5, null));
    }

    @Test
    public void structLongNumberExpandsRootFirst() {
        assertArrayEquals(new String[]{"01", "01!02", "01!02!05"}, StaffCommonService.buildStructLongNumberArr("01!02!05"));
        assertEquals(0, StaffCommonService.buildStructLongNumberArr(null).length);
    }

    @Test
    public void prefixesOfFieldsEntriesAndTemplates() {
        assertEquals("b", StaffExtEntryHelper.getPrefix("byearstaffnumwithsub"));
        assertEquals("d", StaffExtEntryHelper.getPrefix("dentryentity_import"));
        assertEquals("z12", StaffExtEntryHelper.getPrefix("z12controlstrategy"));
        assertEquals("elasticcount", StaffExtEntryHelper.removePrefix("z1elasticcount"));
        assertEquals("dmonthstaff3num_import", StaffCommonService.addPrefixAndPostfix("d", "monthstaff3num"));
    }

    @Test
    public void cycleFieldListsPlainAndPostfixed() {
        assertEquals(Arrays.asList("cyearstaff", "cyearstaffnum"), StaffCommonService.getYearStaff("c", "num"));
        assertEquals(24, StaffCommonService.getMonthStaff("b", "num").size());
        assertEquals("bmonthstaff12num", StaffCommonService.getMonthStaff("b", "num", true).get(11));
        assertEquals(Arrays.asList("equarterstaff1", "equarterstaff2", "equarterstaff3", "equarterstaff4"),
                StaffCommonService.getQuarterStaff("e", null));
    }
}

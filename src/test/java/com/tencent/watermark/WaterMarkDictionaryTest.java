/*
 * Exercises three stores of the watermark package through their public calls: the
 * WaterMarkDictionary singleton, RandomTextPool and SlotTable. The dictionary test shares
 * singleton state with the rest of the suite. It ends by calling release, after which getInstance
 * hands out a new, empty instance. The pool and table tests build their own objects and need no
 * cleanup.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.zebra.util.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The dictionary's stores and defaults, the text pool's rounds and the slot table. */
@RunWith(RobolectricTestRunner.class)
public class WaterMarkDictionaryTest {

    @Test
    public void storesAndDefaults() {
        WaterMarkDictionary dict = WaterMarkDictionary.getInstance();
        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        dict.putListData("city", "names", list);
        dict.putStringData("city", "name", "Paris");
        // An empty category is dropped on put, so the read below gets null rather than "ignored".
        dict.putStringData("", "name", "ignored");
        assertEquals(list, dict.getListData("city", "names"));
        assertEquals("Paris", dict.getStringData("city", "name"));
        assertNull(dict.getStringData("", "name"));
        assertNull(dict.getListData("city", null));

        // The application context is set on GlobalConfig before loadDefaults runs; the defaults
        // then replace the "1" put just before with "5".
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        dict.putLogicData("foodComment", "1");
        dict.loadDefaults();
        assertEquals("5", dict.getLogicData("foodComment"));
        assertEquals("2", dict.getLogicObject("bigCalendar_redHeart"));
        assertNull(dict.getLogicData("foodMoodStringLength"));
        GlobalConfig.setCostomizeWatermarkWords("foodMoodString", "tasty");
        dict.loadDefaults();
        // Once the custom word "tasty" is set, the derived length is its character count, 5;
        // before that the entry was absent.
        assertEquals("5", dict.getLogicData("foodMoodStringLength"));

        dict.release();
        WaterMarkDictionary fresh = WaterMarkDictionary.getInstance();
        assertNotSame(dict, fresh);
        assertNull(fresh.getStringData("city", "name"));
        fresh.release();
    }

    @Test
    public void textPoolDealsRounds() {
        RandomTextPool pool = new RandomTextPool();
        assertNull(pool.pickText("looks"));
        pool.addText("looks", "a");
        pool.addText("looks", "b");
        pool.addText("looks", "c");
        pool.addText("unknown", "x");
        HashSet<String> round = new HashSet<String>();
        // Three picks from three texts give each text once, so a round deals without repeats; the
        // fourth pick below starts a new round.
        for (int i = 0; i < 3; i++) {
            round.add(pool.pickText("looks"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), round);
        assertTrue(round.contains(pool.pickText("looks")));
        // The pool does not know "unknown", so the add above stored nothing under it.
        assertNull(pool.pickText("unknown"));
        pool.addText("happy", "h");
        assertEquals("h", pool.pickText("happy"));
        assertEquals("h", pool.pickText("happy"));
        assertNull(pool.copyList(new ArrayList<String>(), null));
    }

    @Test
    public void slotsFromOne() {
        SlotTable table = new SlotTable();
        DynamicImageParam param = new DynamicImageParam("hat");
        // Slots are numbered from 1 to maxSlots and slot n lands in slotKeys[n - 1]; 0, maxSlots +
        // 1 and a null param are refused and leave slotParams without the key.
        assertTrue(table.putSlot("hat", 1, param));
        assertTrue(table.putSlot("tie", SlotTable.maxSlots, param));
        assertFalse(table.putSlot("none", 0, param));
        assertFalse(table.putSlot("none", SlotTable.maxSlots + 1, param));
        assertFalse(table.putSlot("none", 2, null));
        assertEquals("hat", table.slotKeys[0]);
        assertEquals("tie", table.slotKeys[SlotTable.maxSlots - 1]);
        assertEquals(param, table.slotParams.get("hat"));
        assertFalse(table.slotParams.containsKey("none"));
    }
}

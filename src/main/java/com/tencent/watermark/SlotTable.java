/*
 * Fixed table of up to maxSlots named slots, each mapping a keyName to its DynamicImageParam.
 */
package com.tencent.watermark;

import java.util.HashMap;

public class SlotTable {

    public static int maxSlots = 10;

    public String[] slotKeys = null;
    public HashMap<String, DynamicImageParam> slotParams = null;

    public SlotTable() {
        slotKeys = new String[maxSlots];
        slotParams = new HashMap<String, DynamicImageParam>();
    }

    // idx 从 1 开始
    public boolean putSlot(String keyName, int idx, DynamicImageParam param) {
        // An idx out of range or a null param leaves the table unchanged and returns false. Index
        // 1 fills slotKeys[0].
        boolean ok = false;
        if (idx >= 1 && idx <= maxSlots && param != null) {
            slotKeys[idx - 1] = keyName;
            slotParams.put(keyName, param);
            ok = true;
        }
        return ok;
    }
}

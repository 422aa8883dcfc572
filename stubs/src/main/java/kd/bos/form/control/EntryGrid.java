// Stand-in for the host platform: the grid of an entry, keeping which rows are selected.
package kd.bos.form.control;

import java.util.Arrays;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selects the rows; a negative row (selectRows(-1)) selects nothing. */
    public void selectRows(int... rows) {
        selectRows = Arrays.stream(rows).filter(row -> row >= 0).toArray();
    }
}

/*
 * Page of typed list data with a count and exception message.
 */
package com.selleno.outplay.model;

import java.util.List;

public class PageModel<T> {
    public List<T> mListDada;
    public int maxCount;
    public String mStrException;

    /**
     * True for a null list as well as an empty one.
     */
    public boolean isEmtity() {
        return mListDada == null || mListDada.size() == 0;
    }

    public void clear() {
        maxCount = 0;
        mListDada = null;
        mStrException = null;

    }
}

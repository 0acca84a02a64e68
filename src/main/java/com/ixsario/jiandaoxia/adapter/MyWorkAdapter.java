package com.ixsario.jiandaoxia.adapter;

/**
 * Holds only the delete callback of the works list; no adapter instance is created.
 */
public class MyWorkAdapter {

    public interface MyWorkOnClickListener {
        void delClick(int position);
    }
}

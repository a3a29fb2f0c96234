/*
 * Factory that ConvenientBanner calls for a new Holder each time it builds a page.
 */
package com.vellatra.mj.majia3.widget.banner;

public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder();
}

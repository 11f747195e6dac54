/*
 * Base for adapters that report header behavior and section labels, and that hold one
 * SectionHolder giving per-position heights and spans.
 */
package app.adapter;

public abstract class SectionAdapter {

    public interface SectionHolder {
        int getItemHeight(int position);

        int getSpanCount();

        int getItemSpan(int position);
    }

    /**
     * Null until setSpanProvider is called.
     */
    private SectionHolder spanProvider;

    public abstract boolean isStickyHeaders();

    public abstract boolean isFloatingHeaders();

    public abstract String getSectionLabel(int position);

    public void setSpanProvider(SpanProvider spanProvider) {
        this.spanProvider = spanProvider;
    }

    public SectionHolder getSpanProvider() {
        return spanProvider;
    }
}

package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z index bar that IndexListView draws at the right edge of its list. It shows the
 * sections of the list's adapter (a SectionIndexer); a touch or drag on the bar jumps the list
 * to that section and shows the section's letter large in the middle of the list.
 */
class FastScroller {
    private final ListView listView;
    private final float density;
    private final float scaledDensity;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    private int backgroundColor;
    private int shadowColor;

    private SectionIndexer indexer;
    private String[] sections = new String[0];
    private final RectF barRect = new RectF();
    private int listWidth;
    private int listHeight;
    private boolean indexing;
    private int currentSection = -1;

    FastScroller(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Letters, preview text, preview box, bar background and preview shadow colours.
     */
    void setColors(int primary, int secondary, int accent, int background, int shadow) {
        primaryColor = primary;
        secondaryColor = secondary;
        accentColor = accent;
        backgroundColor = background;
        shadowColor = shadow;
    }

    /** Applies the colours and takes the sections of the list's current adapter. */
    void init() {
        barPaint.setColor(backgroundColor);
        letterPaint.setColor(primaryColor);
        letterPaint.setTextSize(11 * scaledDensity);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(accentColor);
        previewPaint.setShadowLayer(3 * density, 0, 0, shadowColor);
        previewTextPaint.setColor(secondaryColor);
        previewTextPaint.setTextSize(40 * scaledDensity);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        setAdapter(listView.getAdapter());
        listWidth = listView.getWidth();
        listHeight = listView.getHeight();
        updateBar();
    }

    /** Drops the adapter; the bar draws nothing afterwards. */
    void release() {
        indexer = null;
        sections = new String[0];
        indexing = false;
        currentSection = -1;
        listView.invalidate();
    }

    void setAdapter(ListAdapter adapter) {
        Adapter inner = adapter;
        if (inner instanceof HeaderViewListAdapter) {
            inner = ((HeaderViewListAdapter) inner).getWrappedAdapter();
        }
        if (inner instanceof SectionIndexer) {
            indexer = (SectionIndexer) inner;
            Object[] raw = indexer.getSections();
            sections = new String[raw == null ? 0 : raw.length];
            for (int i = 0; i < sections.length; i++) {
                sections[i] = String.valueOf(raw[i]);
            }
        } else {
            indexer = null;
            sections = new String[0];
        }
        listView.invalidate();
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        listWidth = w;
        listHeight = h;
        updateBar();
    }

    private void updateBar() {
        float margin = 4 * density;
        float width = 20 * density;
        barRect.set(listWidth - margin - width, margin, listWidth - margin, listHeight - margin);
    }

    void draw(Canvas canvas) {
        if (sections.length == 0 || barRect.height() <= 0) {
            return;
        }
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        float cell = barRect.height() / sections.length;
        float baselineShift = (letterPaint.descent() + letterPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            float y = barRect.top + cell * i + cell / 2 - baselineShift;
            letterPaint.setFakeBoldText(i == currentSection);
            canvas.drawText(sections[i], barRect.centerX(), y, letterPaint);
        }
        if (indexing && currentSection >= 0 && currentSection < sections.length) {
            float size = 80 * density;
            RectF box = new RectF((listWidth - size) / 2, (listHeight - size) / 2,
                    (listWidth + size) / 2, (listHeight + size) / 2);
            canvas.drawRoundRect(box, 8 * density, 8 * density, previewPaint);
            float textY = box.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2;
            canvas.drawText(sections[currentSection], box.centerX(), textY, previewTextPaint);
        }
    }

    /** True when the event was on the bar (the list then does not scroll with it). */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (sections.length > 0 && barRect.contains(ev.getX(), ev.getY())) {
                    indexing = true;
                    jumpTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpTo(ev.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                return false;
            default:
                return indexing;
        }
    }

    private void jumpTo(float y) {
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        currentSection = section;
        if (indexer != null) {
            int position = indexer.getPositionForSection(section);
            if (position >= 0) {
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        listView.invalidate();
    }
}

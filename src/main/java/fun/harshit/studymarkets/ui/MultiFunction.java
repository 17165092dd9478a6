package fun.harshit.studymarkets.ui;

import android.content.Context;
import android.net.Uri;

import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.PLine;
import fun.harshit.studymarkets.data.PaperStrategy;

import java.util.HashMap;

/**
 * kind fixes both the handler and how first, second and the incoming value are cast.
 */
public final class MultiFunction implements W1.c_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiFunction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return MarketExtrasKt$FearGreedBar$2$2.drawBar((s.u_2) this.first, (L.m1_2) this.second, (Q0.c_2) value);
            case 1:
                // intValue() unboxes, so a null value throws NullPointerException before onSlot
                // runs.
                return MarketsKt$MarketsPanel$slots$1.onSlot((MarketsStore) this.first, (L.g0_2) this.second, ((Integer) value).intValue());
            case 2:
                // The value is unboxed the same way, so null throws NullPointerException here too.
                return PlotUiKt$PlotHome$2.onToggle((MarketsStore) this.first, (L.j0) this.second, ((Boolean) value).booleanValue());
            case 3:
                return PlotUiKt$PlotToolbar$1.selectOption((W1.a_2) this.first, (W1.c_2) this.second, (String) value);
            case 4:
                // first must be a float[][]. Any other array type throws ClassCastException.
                return PlotVizBKt$vizBTreemap$2$2$1.onTap((float[][]) this.first, (L.g0_2) this.second, (d0.e_2) value);
            case 5:
                return StrategiesUiKt$TradesChartPanel$3.onSymbolSelected((L.g0_2) this.first, (L.g0_2) this.second, (String) value);
            case 6:
                // The value stays a boxed Integer, so unlike kind 1, a null reaches the handler.
                return StrategiesUiKt$TradesChartPanel$3.onRangeSelected((W1.c_2) this.first, (L.j0) this.second, (Integer) value);
            case 7:
                // floatValue() unboxes, so a null value throws NullPointerException.
                return PlotUiKt.setRange((L.f0_2) this.first, (L.f0_2) this.second, ((Float) value).floatValue());
            case 8:
                // second is cast to Double but not unboxed, so null passes through.
                return PlotUiKt.lineLabel((String) this.first, (Double) this.second, (PLine) value);
            case 9:
                return SettingsUiKt.onUriPicked((Context) this.first, (L.j0) this.second, (Uri) value);
            // Kind 10 and any out-of-range kind reach buildRow.
            default:
                return StrategiesUiKt.buildRow((HashMap) this.first, (PaperStrategy) this.second, (t0.v_2) value);
        }
    }
}

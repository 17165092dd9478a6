/*
 * Captures two values and, on invoke, forwards them with the incoming argument to one of eleven
 * handlers chosen by kind. The types of first, second and the argument differ per kind and are
 * recovered by casts. The creator must therefore supply the combination its kind expects, because
 * a mismatch throws ClassCastException only when invoke runs.
 */
package fun.harshit.studymarkets.ui;

import android.content.Context;
import android.net.Uri;

import fun.harshit.studymarkets.MarketsStore;
import fun.harshit.studymarkets.data.PLine;
import fun.harshit.studymarkets.data.PaperStrategy;

import java.util.HashMap;

import androidx.compose.foundation.layout.BoxWithConstraintsScope;
import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.Density;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MultiFunction implements Function1 {
    /**
     * Values 0 to 9 select a named case, and 10 or any other value reaches buildRow.
     */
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
                return MarketExtrasKt.needleOffset((BoxWithConstraintsScope) this.first, (State) this.second, (Density) value);
            case 1:
                // intValue unboxes the argument, so a null throws NullPointerException before
                // onSlot is reached. Kinds 2 and 7 unbox the same way, while kind 6 only casts and
                // lets null through.
                return MarketsKt.onSlot((MarketsStore) this.first, (MutableIntState) this.second, ((Integer) value).intValue());
            case 2:
                return PlotUiKt.setLive((MarketsStore) this.first, (MutableState) this.second, ((Boolean) value).booleanValue());
            case 3:
                return PlotUiKt.selectOption((Function0) this.first, (Function1) this.second, (String) value);
            case 4:
                return PlotVizShapesKt.onTreemapTap((float[][]) this.first, (MutableIntState) this.second, (Offset) value);
            case 5:
                return StrategiesUiKt.onSymbolSelected((MutableIntState) this.first, (MutableIntState) this.second, (String) value);
            case 6:
                return StrategiesUiKt.onRangeSelected((Function1) this.first, (MutableState) this.second, (Integer) value);
            case 7:
                return PlotUiKt.setRange((MutableFloatState) this.first, (MutableFloatState) this.second, ((Float) value).floatValue());
            case 8:
                // second is cast to a boxed Double and never unboxed, so a null second reaches
                // lineLabel.
                return PlotUiKt.lineLabel((String) this.first, (Double) this.second, (PLine) value);
            case 9:
                return SettingsUiKt.writeBackupFile((Context) this.first, (MutableState) this.second, (Uri) value);
            default:
                // first must be a HashMap specifically, and another Map implementation fails this
                // cast.
                return StrategiesUiKt.buildRow((HashMap) this.first, (PaperStrategy) this.second, (LayoutCoordinates) value);
        }
    }
}

/*
 * Two-argument Compose callback that passes the captured PTable and flags to a table composable.
 * The Composer and Integer it receives are added after them. Kind 0 selects restartTableRows and
 * any other kind selects restartTableColumns.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.data.PTable;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class PlotCellBinder implements Function2 {
	public final PTable table;
	public final int flags;
	// Selects which lambda body invoke() runs.
	public final int kind;

	public PlotCellBinder(PTable table, int flags, int kind) {
		this.kind = kind;
		this.table = table;
		this.flags = flags;
	}

	@Override
	public final Object invoke(Object composerArg, Object flagsArg) {
		Composer composer = (Composer) composerArg;
		// Both casts come before the switch, so a non-Composer first argument, or a null or
		// non-Integer second one, fails whatever the kind.
		int intValue = (Integer) flagsArg;
		switch (kind) {
			case 0: {
				return PlotUiKt.restartTableRows(this.table, this.flags, composer, intValue);
			}
			default: {
				return PlotUiKt.restartTableColumns(table, this.flags, composer, intValue);
			}
		}
	}
}

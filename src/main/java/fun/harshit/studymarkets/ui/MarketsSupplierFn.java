/*
 * Wraps one store operation as a no-argument action chosen by kind. Kinds 0 to 6 call
 * backtest-screen store actions, 7 refreshes for the boards screen, and any other kind refreshes
 * for the markets screen. Every kind uses the same captured store.
 */
package fun.harshit.studymarkets.ui;

import fun.harshit.studymarkets.MarketsStore;

import kotlin.jvm.functions.Function0;

public final class MarketsSupplierFn implements Function0 {
   public final int kind;
   public final MarketsStore store;

   public MarketsSupplierFn(MarketsStore store, int kind) {
      this.kind = kind;
      this.store = store;
   }

   @Override
   public final Object invoke() {
      switch (kind) {
         case 0: {
            return BacktestUiKt.onStoreRefresh(this.store);
         }
         case 1: {
            return BacktestUiKt.onStoreReload(this.store);
         }
         case 2: {
            return BacktestUiKt.untickAllSaved(this.store);
         }
         case 3: {
            return BacktestUiKt.removeAllSaved(this.store);
         }
         case 4: {
            return BacktestUiKt.onStoreLoad(this.store);
         }
         case 5: {
            return BacktestUiKt.onStoreSave(this.store);
         }
         case 6: {
            return BacktestUiKt.onStoreSync(this.store);
         }
         case 7: {
            return MarketBoardsKt.onBoardsStoreRefresh(this.store);
         }
         // Kind 8 reaches this branch, as does any unlisted value, including negatives.
         default: {
            return MarketsKt.onMarketsStoreRefresh(this.store);
         }
      }
   }
}

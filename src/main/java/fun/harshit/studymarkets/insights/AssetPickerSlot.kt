package `fun`.harshit.studymarkets.insights

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Asset picker; picking a row sets the selected symbol.
@Composable internal fun AssetPickerSlot(assets: List<AssetList.Row>, symbol: String, symbolPick: MutableState<String>) {
  val onSelect: (String) -> Unit = { s -> symbolPick.value = s }
  AssetListPane(assets, symbol, onSelect)
}

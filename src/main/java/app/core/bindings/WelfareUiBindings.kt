package app.core.bindings

import app.core.DailyCoinView
import app.core.FactoryRegistry
import app.core.MyFactory
import app.core.WithdrawModel

internal fun bindWelfareUi() {
    // The daily-withdraw manager behind WithdrawModel also serves as DailyCoinView.
    FactoryRegistry.bind(DailyCoinView::class.java) { MyFactory.getInstance().get(WithdrawModel::class.java) }
}

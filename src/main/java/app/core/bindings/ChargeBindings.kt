/*
 * Registers the charge, config, logic, task, withdraw, gold, coin, sign-in and auth types with
 * FactoryRegistry. Several interfaces share one implementation through a local lazy value: the
 * lambdas capture it, the first one the registry runs creates the object, and every later one gets
 * that same object.
 */
package app.core.bindings

import app.core.AliPayAuthHandler
import app.core.AuthHandler
import app.core.ChargeLogic
import app.core.ChargeModel
import app.core.ChargeService
import app.core.CoinModel
import app.core.ConfigManager
import app.core.FactoryRegistry
import app.core.GoldManager
import app.core.ICloudConfig
import app.core.IConfigMgr
import app.core.LogicManager
import app.core.LogicModel
import app.core.LogicService
import app.core.SignInModel
import app.core.StartupConfig
import app.core.TreasureModel
import app.core.UrlManager
import app.core.WithdrawConfig
import app.core.WithdrawModel
import com.alvaza.chargebao.core.charge.ChargeMgrImpl
import com.alvaza.chargebao.core.coin.ChargeModelImpl
import com.alvaza.chargebao.core.coin.CoinMgrImpl
import com.alvaza.chargebao.core.coin.SignInModelImpl
import com.alvaza.chargebao.core.config.ConfigMgrImpl
import com.alvaza.chargebao.core.gold.GoldMgrImpl
import com.alvaza.chargebao.core.logic.LogicMgrImpl
import com.alvaza.chargebao.core.task.ToolTaskMgrImpl
import com.alvaza.chargebao.core.withdraw.WithdrawMgrImpl

// UrlManager is also WelfareModel, WithdrawModel also WithdrawManager (typealiases); one object serves each group.
internal fun bindCharge() {
    FactoryRegistry.bind(UrlManager::class.java) { ChargeMgrImpl() }

    // Five interfaces share one ConfigMgrImpl, so asking for IConfigMgr and then WithdrawConfig
    // yields the same object. The default synchronized mode of lazy keeps two first requests on
    // different threads from making two.
    val config by lazy { ConfigMgrImpl() }
    FactoryRegistry.bind(ConfigManager::class.java) { config }
    FactoryRegistry.bind(IConfigMgr::class.java) { config }
    FactoryRegistry.bind(ICloudConfig::class.java) { config }
    FactoryRegistry.bind(StartupConfig::class.java) { config }
    FactoryRegistry.bind(WithdrawConfig::class.java) { config }

    val logic by lazy { LogicMgrImpl() }
    FactoryRegistry.bind(LogicManager::class.java) { logic }
    FactoryRegistry.bind(LogicModel::class.java) { logic }
    FactoryRegistry.bind(LogicService::class.java) { logic }
    FactoryRegistry.bind(ChargeLogic::class.java) { logic }

    // ChargeService and TreasureModel share one ToolTaskMgrImpl the same way.
    val toolTasks by lazy { ToolTaskMgrImpl() }
    FactoryRegistry.bind(ChargeService::class.java) { toolTasks }
    FactoryRegistry.bind(TreasureModel::class.java) { toolTasks }

    // bindWelfareUi reaches this binding through MyFactory to serve DailyCoinView.
    FactoryRegistry.bind(WithdrawModel::class.java) { WithdrawMgrImpl() }
    FactoryRegistry.bind(GoldManager::class.java) { GoldMgrImpl() }
    FactoryRegistry.bind(CoinModel::class.java) { CoinMgrImpl() }
    FactoryRegistry.bind(ChargeModel::class.java) { ChargeModelImpl() }
    FactoryRegistry.bind(SignInModel::class.java) { SignInModelImpl() }

    // AuthHandler uses bindNew, like CountdownTimer in CoreBindings, where a new object per call
    // is asked for.
    FactoryRegistry.bindNew(AuthHandler::class.java) { AliPayAuthHandler() }
}

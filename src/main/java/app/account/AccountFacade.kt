/*
 * Exposes DefaultAccount as a routed account service, forwarding every IAccount call to that
 * singleton.
 */
package app.account

import com.torbedor.app.account.api.IAccount
import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouteProvider

@Module("eva")
@Route(path = "/main/account/account/")
class AccountFacade : RouteProvider, IAccount by DefaultAccount

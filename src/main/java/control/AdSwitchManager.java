package control;

/** The listening time card (privilege type vip_type_server_unlock): active while its seconds run. */
public class AdSwitchManager extends VipPrivilege {
}

/*
 * Login request body that nests the account and password under gareaAccount.
 */
package com.jalnerix.health_manager.service.bean.req;

public class LoginReq {
    /**
     * No constructor sets this, so it stays null until the caller assigns a GareaAccountBean.
     */
    public GareaAccountBean gareaAccount;

    public static class GareaAccountBean {
        public String account;
        public String password;

        public GareaAccountBean(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }
}

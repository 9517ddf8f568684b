/*
 * Plain data holder for a login response, with nested types for verification flags, new-user and
 * new-device info, and the user record. It has no logic: each getter returns its field unchanged,
 * and unset fields keep Java defaults, false for booleans and null for references.
 */
package com.evlanix.android.loginV2.model;

import java.util.List;

public class Login {

    boolean status;

    String message;

    /**
     * A boolean here, while Verify's field of the same name is a list of strings.
     */
    boolean account_data;

    /**
     * Users wraps a further User, so the record is reached through getUser().getUser().
     */
    Users user;

    String style_quiz;

    Verify verify;

    /**
     * Readable through getResetToken, but no setter is shown for it.
     */
    String reset_password_token;

    LoginInfo loginInfo;


    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public String getResetToken() {
        return reset_password_token;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isAccount_data() {
        return account_data;
    }

    public void setAccount_data(boolean account_data) {
        this.account_data = account_data;
    }

    public Users getUser() {
        return user;
    }

    public void setUser(Users user) {
        this.user = user;
    }

    public String getStyle_quiz() {
        return style_quiz;
    }

    public void setStyle_quiz(String style_quiz) {
        this.style_quiz = style_quiz;
    }


    public Verify getVerify() {
        return verify;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public void setVerify(Verify verify) {
        this.verify = verify;
    }


    /**
     * Only verify and email have setters, while phone can only be read.
     */
    public static class Verify {

        boolean verify;

        boolean email;

        boolean phone;

        List<String> account_data;

        public boolean isVerify() {
            return verify;
        }

        public void setVerify(boolean verify) {
            this.verify = verify;
        }

        public boolean isEmail() {
            return email;
        }

        public boolean isPhone() {
            return phone;
        }

        public void setEmail(boolean email) {
            this.email = email;
        }

        public List<String> getAccount_data() {
            return account_data;
        }

        public void setAccount_data(List<String> account_data) {
            this.account_data = account_data;
        }

    }

    /**
     * Booleans exposed through get-prefixed getters rather than is-prefixed ones.
     */
    public static class LoginInfo {

        boolean newUser;

        boolean newDevice;

        public boolean getNewUser() {
            return newUser;
        }

        public boolean getNewDevice() {
            return newDevice;
        }

        public void setNewUser(boolean newUser) {
            this.newUser = newUser;
        }

        public void setNewDevice(boolean newDevice) {
            this.newDevice = newDevice;
        }

    }

    public static class Users {

        User user;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * name and phone have getters but no setters. The chat and vcash values are kept as
         * strings and are not parsed here.
         */
        public static class User {

            String id;

            String email;

            String name;

            String phone;

            String chat_enabled;

            String actor_id;

            String vcash_approved;

            String vcash_total;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getEmail() {
                return email;
            }

            public String getPhone() {
                return phone;
            }

            public String getName() {
                return name;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getChat_enabled() {
                return chat_enabled;
            }

            public void setChat_enabled(String chat_enabled) {
                this.chat_enabled = chat_enabled;
            }

            public String getActor_id() {
                return actor_id;
            }

            public void setActor_id(String actor_id) {
                this.actor_id = actor_id;
            }

            public String getVcash_approved() {
                return vcash_approved;
            }

            public void setVcash_approved(String vcash_approved) {
                this.vcash_approved = vcash_approved;
            }

            public String getVcash_total() {
                return vcash_total;
            }

            public void setVcash_total(String vcash_total) {
                this.vcash_total = vcash_total;
            }

        }

    }
}

/*
 * Holds a login result (status, message, session id and a nested user record) as plain mutable
 * fields with getters and setters and no validation. Both classes implement Serializable, so an
 * instance can be written with Java serialization, user included, and each toString prints every
 * field.
 */
package rendavik.cs.com.rendavik.beans;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a field changes it, and instances serialized earlier then fail to load.
 */
public class UserLoginBean implements Serializable{


    /**
     * Starts at 1, so a bean whose setStatus was never called reports 1 rather than Java's default
     * 0.
     */
    private int status = 1;
    private String msg;
    private String session_id;
    /**
     * Null until setUser is called. Serializing the outer bean also writes this object, which is
     * why UserBean must be Serializable too.
     */
    private UserBean user;

    /**
     * A new instance prints UserLoginBean{status=1, msg='null', session_id='null', user=null}.
     * String fields are quoted; user is not, and it expands through UserBean's own toString.
     */
    @Override
    public String toString() {
        return "UserLoginBean{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", session_id='" + session_id + '\'' +
                ", user=" + user +
                '}';
    }

    public int getStatus() {
        return status;
    }


    /**
     * Accepts any int; nothing here ties a value to a meaning.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Being static, it can be created and serialized without an enclosing UserLoginBean instance.
     */
    public static class UserBean implements Serializable {

        /**
         * Prints all nineteen fields in declaration order. EXT9 is the only one printed without
         * quotes because it is typed Object.
         */
        @Override
        public String toString() {
            return "UserBean{" +
                    "EMAIL='" + EMAIL + '\'' +
                    ", NAME='" + NAME + '\'' +
                    ", ID_CARD_NUMBER='" + ID_CARD_NUMBER + '\'' +
                    ", QUESTION='" + QUESTION + '\'' +
                    ", SEX='" + SEX + '\'' +
                    ", BIRTHS='" + BIRTHS + '\'' +
                    ", ANSWER='" + ANSWER + '\'' +
                    ", VALID='" + VALID + '\'' +
                    ", PASSWORD_SAFE='" + PASSWORD_SAFE + '\'' +
                    ", QQ='" + QQ + '\'' +
                    ", PHONE='" + PHONE + '\'' +
                    ", EXT3='" + EXT3 + '\'' +
                    ", EXT4='" + EXT4 + '\'' +
                    ", EXT5='" + EXT5 + '\'' +
                    ", EXT8='" + EXT8 + '\'' +
                    ", EXT9=" + EXT9 +
                    ", EXT10='" + EXT10 + '\'' +
                    ", bbs_sync_url='" + bbs_sync_url + '\'' +
                    ", BBS_ID='" + BBS_ID + '\'' +
                    '}';
        }

        /**
         * Every field starts null and holds exactly what its setter received; nothing is trimmed,
         * checked or converted.
         */
        private String EMAIL;
        private String NAME;
        private String ID_CARD_NUMBER;
        private String QUESTION;
        private String SEX;
        private String BIRTHS;
        private String ANSWER;
        private String VALID;
        private String PASSWORD_SAFE;
        private String QQ;
        private String PHONE;
        private String EXT3;
        private String EXT4;
        private String EXT5;
        private String EXT8;
        /**
         * Typed Object, so it can hold any value; serializing the bean throws
         * NotSerializableException if that value is not itself Serializable.
         */
        private Object EXT9;
        private String EXT10;
        private String bbs_sync_url;
        private String BBS_ID;

        public String getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(String EMAIL) {
            this.EMAIL = EMAIL;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getID_CARD_NUMBER() {
            return ID_CARD_NUMBER;
        }

        public void setID_CARD_NUMBER(String ID_CARD_NUMBER) {
            this.ID_CARD_NUMBER = ID_CARD_NUMBER;
        }

        public String getQUESTION() {
            return QUESTION;
        }

        public void setQUESTION(String QUESTION) {
            this.QUESTION = QUESTION;
        }

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public String getBIRTHS() {
            return BIRTHS;
        }

        public void setBIRTHS(String BIRTHS) {
            this.BIRTHS = BIRTHS;
        }

        public String getANSWER() {
            return ANSWER;
        }

        public void setANSWER(String ANSWER) {
            this.ANSWER = ANSWER;
        }

        public String getVALID() {
            return VALID;
        }

        public void setVALID(String VALID) {
            this.VALID = VALID;
        }

        public String getPASSWORD_SAFE() {
            return PASSWORD_SAFE;
        }

        public void setPASSWORD_SAFE(String PASSWORD_SAFE) {
            this.PASSWORD_SAFE = PASSWORD_SAFE;
        }

        public String getQQ() {
            return QQ;
        }

        public void setQQ(String QQ) {
            this.QQ = QQ;
        }

        public String getPHONE() {
            return PHONE;
        }

        public void setPHONE(String PHONE) {
            this.PHONE = PHONE;
        }

        public String getEXT3() {
            return EXT3;
        }

        public void setEXT3(String EXT3) {
            this.EXT3 = EXT3;
        }

        public String getEXT4() {
            return EXT4;
        }

        public void setEXT4(String EXT4) {
            this.EXT4 = EXT4;
        }

        public String getEXT5() {
            return EXT5;
        }

        public void setEXT5(String EXT5) {
            this.EXT5 = EXT5;
        }

        public String getEXT8() {
            return EXT8;
        }

        public void setEXT8(String EXT8) {
            this.EXT8 = EXT8;
        }

        /**
         * Callers have to check the runtime type before casting the returned value.
         */
        public Object getEXT9() {
            return EXT9;
        }

        public void setEXT9(Object EXT9) {
            this.EXT9 = EXT9;
        }

        public String getEXT10() {
            return EXT10;
        }

        public void setEXT10(String EXT10) {
            this.EXT10 = EXT10;
        }

        public String getBbs_sync_url() {
            return bbs_sync_url;
        }

        public void setBbs_sync_url(String bbs_sync_url) {
            this.bbs_sync_url = bbs_sync_url;
        }

        public String getBBS_ID() {
            return BBS_ID;
        }

        public void setBBS_ID(String BBS_ID) {
            this.BBS_ID = BBS_ID;
        }
    }
}

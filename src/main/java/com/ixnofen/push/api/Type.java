/*
 * Enums that map the push API's constants to the values PushApi puts into service intents. Topics
 * become lowercase names, QOS becomes levels 0 to 2, and message status becomes the string codes
 * "20" and "30". Callers pass these enums, and getValue supplies the value sent.
 */
package com.ixnofen.push.api;

/**
 * Type
 * <p>
 * Type包含若干enum,有TypeTopics,TypeQOS,TypeMsgStatus
 */
public class Type {

    /**
     * 接收的消息过滤主题
     */
    public enum TypeTopics {
        /**notice*/
        NOTICE("notice"),
        /**command*/
        COMMAND("command"),
        /**common*/
        COMMON("common"),
        /**test*/
        TEST("test")
        ;

        private TypeTopics(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return this.value;
        }
    }

    /**
     * 消息服务质量等级
     */
    public enum TypeQOS {
        /** QOS 服务质量等级0 */
        LOW(0),
        /** QOS 服务质量等级1 */
        NORMAL(1),
        /** QOS 服务质量等级2 */
        HIGH(2);

        /**
         * getValue, not ordinal(), is what is sent, even though the two match for LOW, NORMAL and
         * HIGH.
         */
        private TypeQOS(int value) {
            this.value = value;
        }

        private int value;

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 消息状态
     */
    public enum TypeMsgStatus {
        /** 收到 */
        RECEIVED("20"),
        /** 已读 */
        READED("30");

        private TypeMsgStatus(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return this.value;
        }
    }

}

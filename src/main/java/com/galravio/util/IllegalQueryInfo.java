package com.galravio.util;

/**
 * Fixed lists the screens read as JSON arrays.
 */
public class IllegalQueryInfo {
    /** Cities of the violation query: city_name, city_id. */
    public static String content = "[{\"city_name\":\"北京\",\"city_id\":\"1\"},{\"city_name\":\"上海\",\"city_id\":\"2\"},{\"city_name\":\"广州\",\"city_id\":\"3\"},{\"city_name\":\"深圳\",\"city_id\":\"4\"},{\"city_name\":\"杭州\",\"city_id\":\"5\"},{\"city_name\":\"成都\",\"city_id\":\"6\"}]";

    /** Insurers to call: A name, B phone. */
    public static String str = "[{\"A\":\"中国人民保险\",\"B\":\"95518\"},{\"A\":\"中国平安保险\",\"B\":\"95511\"},{\"A\":\"中国太平洋保险\",\"B\":\"95500\"}]";

    /** Push alarm switches of the personal/company app: id (0..127), alarmType, state "1" on / "0" off. */
    public static String BYCLALARM = "[{\"id\":0,\"alarmType\":\"紧急报警\",\"state\":\"1\"},{\"id\":1,\"alarmType\":\"超速报警\",\"state\":\"1\"},{\"id\":2,\"alarmType\":\"疲劳驾驶\",\"state\":\"1\"},{\"id\":7,\"alarmType\":\"主电源欠压\",\"state\":\"1\"},{\"id\":8,\"alarmType\":\"主电源掉电\",\"state\":\"1\"},{\"id\":19,\"alarmType\":\"超时停车\",\"state\":\"1\"},{\"id\":20,\"alarmType\":\"进出区域\",\"state\":\"1\"},{\"id\":27,\"alarmType\":\"预留\",\"state\":\"1\"},{\"id\":28,\"alarmType\":\"车辆被盗\",\"state\":\"1\"},{\"id\":29,\"alarmType\":\"非法点火\",\"state\":\"1\"},{\"id\":30,\"alarmType\":\"非法位移\",\"state\":\"1\"},{\"id\":31,\"alarmType\":\"碰撞侧翻\",\"state\":\"1\"}]";

    /** Push alarm switches of the cloud app: id 1..26, alarmType, state. */
    public static String CLOUDALARM = "[{\"id\":1,\"alarmType\":\"紧急报警\",\"state\":\"1\"},{\"id\":2,\"alarmType\":\"超速报警\",\"state\":\"1\"},{\"id\":3,\"alarmType\":\"疲劳驾驶\",\"state\":\"1\"},{\"id\":4,\"alarmType\":\"预警\",\"state\":\"1\"},{\"id\":5,\"alarmType\":\"GNSS模块故障\",\"state\":\"1\"},{\"id\":6,\"alarmType\":\"GNSS天线未接\",\"state\":\"1\"},{\"id\":7,\"alarmType\":\"GNSS天线短路\",\"state\":\"1\"},{\"id\":8,\"alarmType\":\"主电源欠压\",\"state\":\"1\"},{\"id\":9,\"alarmType\":\"主电源掉电\",\"state\":\"1\"},{\"id\":10,\"alarmType\":\"终端显示器故障\",\"state\":\"1\"},{\"id\":11,\"alarmType\":\"TTS模块故障\",\"state\":\"1\"},{\"id\":12,\"alarmType\":\"摄像头故障\",\"state\":\"1\"},{\"id\":13,\"alarmType\":\"超时停车\",\"state\":\"1\"},{\"id\":14,\"alarmType\":\"进出区域\",\"state\":\"1\"},{\"id\":15,\"alarmType\":\"进出路线\",\"state\":\"1\"},{\"id\":16,\"alarmType\":\"路段行驶时间\",\"state\":\"1\"},{\"id\":17,\"alarmType\":\"路线偏离\",\"state\":\"1\"},{\"id\":18,\"alarmType\":\"车辆VSS故障\",\"state\":\"1\"},{\"id\":19,\"alarmType\":\"油量异常\",\"state\":\"1\"},{\"id\":20,\"alarmType\":\"车辆被盗\",\"state\":\"1\"},{\"id\":21,\"alarmType\":\"非法点火\",\"state\":\"1\"},{\"id\":22,\"alarmType\":\"非法位移\",\"state\":\"1\"},{\"id\":23,\"alarmType\":\"碰撞侧翻\",\"state\":\"1\"},{\"id\":24,\"alarmType\":\"震动报警\",\"state\":\"1\"},{\"id\":25,\"alarmType\":\"拆除报警\",\"state\":\"1\"},{\"id\":26,\"alarmType\":\"低电报警\",\"state\":\"1\"}]";
}

/*
 * App-wide configuration held in public static fields: list page size, contact numbers, broadcast
 * action names, the preferences key for the stored user, app credentials, device type and server
 * addresses. HTTP comes from the system property wk.http, with a built-in default. Every address
 * below it is built from HTTP when the class is first loaded. The property therefore has to be set
 * before then, and later changes to HTTP don't reach the derived fields.
 */
package com.solrinex.wk.utils;

public class Constants {
    public static int ROWS = 10; //列表数据条数

    public static String contactUp = "400-555-0100";
    public static String contactKF = "400-555-0100";

    //广播
    public static String MBroadcastReceiver = "android";
    public static String MBroadcastReceiverCart = "Cart";
    public static String MBroadcastReceiverPay="Pay";
    public static String MBroadcastReceiver000 = "000";
    public static String MBroadcastReceiver100 = "100";
    /**
     * Key under which AllPublic.isLogin reads the stored User.
     */
    public static String USER = "user";//登录用户信息

    public static String APP_ID="YOUR_APP_ID";
    public static String APP_SECRET= "YOUR_APP_SECRET";
    //设备类型
    public static String TYPE="android";

    public static String goodsIMG="https://image.baidu.com/search/down?tn=download&ipn=dwnl&word=download&ie=utf8&fr=result&url=http%3A%2F%2Fimg.pconline.com.cn%2Fimages%2Fupload%2Fupc%2Ftx%2Fphotoblog%2F1309%2F15%2Fc1%2F25694666_25694666_1379184139025.jpg&thumburl=https%3A%2F%2Fss0.bdstatic.com%2F70cFuHSh_Q1YnxGkpoWK1HF6hhy%2Fit%2Fu%3D2167953715%2C2214649405%26fm%3D27%26gp%3D0.jpg";

    //请求地址
    public static String HTTP = System.getProperty("wk.http", "http://www.shop.example");//线上地址，系统属性 wk.http 可改指别的服务器

    public static String HTTPHHHN = HTTP+"/hn-mobile-api/moapi/";
    /**
     * Ends in a path parameter, so AllPublic.showImg only appends the image path.
     */
    public static String HTTPIMG = HTTP+"/hn-mobile-api/file/download?path=";
    public static String HTTPUPIMG = HTTP+"/hn-mobile-api/whoapi/account/upload";

    /***
     *页面地址
     */
    public static String GOODSdetails = HTTP+"/hn-web/product-info.html?id=";//商品
    public static String userAgreement = HTTP+"/hn-web/protocol.html";//服务协议
    public static String ABUT = HTTP+"/hn-web/web-site.html";//关于我们
    public static String ERCODE = HTTP+"/hn-web/qrcode.html";//二维码
    public static String NOTICEdetails = HTTP+"/hn-web/hn-dynamic.html?id=";//消息详情

}

/*
 * An Application subclass that, at startup, stores itself as the context for SysHint, calls
 * FindUPush.init, and then reads two asset XML files. push.xml becomes PushModel objects filled
 * through reflective setters. push_server.xml becomes a list of service class names, and services
 * marked autorun are started. The results live in public static lists that any code can read. If
 * initPush throws, the exception is only printed, so entries parsed before the failure stay in the
 * lists.
 */
package com.qc.bar.compoment.sys;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Xml;

import com.qc.bar.compoment.FindUPush;
import com.qc.bar.util.StringUtil;
import com.qc.push.model.PushModel;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BaseApplication extends Application {
    /**
     * 保存推送模块的实例
     */
    public static List<PushModel> models = new ArrayList<PushModel>();

    /**
     * 保存推送服务
     */
    public static List<String> pushServers = new ArrayList<String>();

    /**
     * 保存表情数据
     */
    public static List<Integer> expressions = new ArrayList<Integer>();

    public static List<String> expressionNames = new ArrayList<String>();

    public static final Integer EXP_EACH_PAGE_SIZE = 18;

    public static Integer expPageCount = 0;

    protected Integer test = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before FindUPush.init and initPush, so SysHint.context is set before any later
        // startup step could call SysHint.shake.
        initHint();
        FindUPush.init(this.getApplicationContext());
        // A missing asset, an attribute with no setter, or an unknown service class ends parsing
        // at that point instead of crashing startup.
        try {
            initPush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录全局的上下文
     */
    private void initHint(){
        SysHint.context = this;
    }

    private void initPush() throws Exception{
        AssetManager am = getAssets();
        InputStream is = am.open("push.xml");
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");
        int type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT){
            if(type == XmlPullParser.START_TAG){
                String name = parser.getName();
                if("component".equals(name)){
                    PushModel pm = new PushModel();
                    String pmClassName = parser.getAttributeValue(0);
                    int count = parser.getAttributeCount();
                    // 通过反射把每个属性写入对应的 setter
                    for(int i=0;i<count;i++){
                        String propertyName = parser.getAttributeName(i);
                        String propertyValue = parser.getAttributeValue(i);
                        // getDeclaredMethod needs a method on PushModel named "set" plus the
                        // converted attribute name that takes exactly one String. For an attribute
                        // with no such method it throws NoSuchMethodException, and every later
                        // component and the whole server file are skipped.
                        Method method = PushModel.class.getDeclaredMethod("set" + StringUtil.lowToUper(propertyName), String.class);
                        method.invoke(pm, propertyValue);
                    }
                    models.add(pm);
                }
            }
            type = parser.next();
        }

        // 初始化推送服务
        InputStream is2 = am.open("push_server.xml");
        // setInput resets the parser, so the same instance reads the second file from its start.
        parser.setInput(is2, "utf-8");
        type = parser.getEventType();
        while (type != XmlPullParser.END_DOCUMENT){
            if(type == XmlPullParser.START_TAG){
                String name = parser.getName();
                if("server".equals(name)){
                    // Here attributes are looked up by name, so their order in the tag does not
                    // matter, unlike the position-based loop over push.xml.
                    String className = parser.getAttributeValue(null, "class");
                    String autorun = parser.getAttributeValue(null, "autorun");
                    // Every server's class name is recorded, including those that are not started
                    // here.
                    pushServers.add(className);
                    // Only the exact lowercase string "true" starts the service; a missing
                    // attribute or any other value just records the name.
                    if(autorun!=null && autorun.equals("true")){
                        Intent serverIntent = new Intent(this, Class.forName(className));
                        startService(serverIntent);
                    }
                }
            }
            type = parser.next();
        }
    }
}

/*
 * Bridges script calls from the Cocos JS layer to Java through reflection and sends results back
 * over JsbBridge. init registers a callback that routes each script message to onAnyStaticMethod.
 * That method runs on the UI thread, finds a declared method by name and argument count, invokes
 * it statically or on the handle instance, and posts a native_call_return message on the game
 * thread. The callJs methods post messages on the game thread; the two callback variants send
 * nothing until the first script-triggered invocation. A shared ObjStack keeps objects between
 * calls, so the field and Ex methods can refer to earlier results by index.
 */
package com.jalrazo;

import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionHelper {

    private static String Tag = "ReflectionHelper";

    /**
     * Entries are added only when a caller passes save=true. They stay until popStack or
     * clearStack removes them, so indices held by script code depend on every earlier push.
     */
    private static Stack<Object> ObjStack = new Stack<>();

    /**
     * When a script call's first argument is "sdk", this instance becomes the receiver. If it is
     * still null, an instance method throws on invocation, and the error text is reported back in
     * the reply.
     */
    public static ISdkHelper handle = null;

    /**
     * Becomes true at the first matched script-triggered invocation and is never reset. Until then
     * callJsCb and callJsCbOnly drop their messages.
     */
    private static boolean IsYetJsCall = false;

    public static void init() {

        // methodJson carries className and method, and argsJson is a JSON array of arguments; both
        // are parsed later on the UI thread.
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String methodJson, String argsJson) {
                ReflectionHelper.onAnyStaticMethod(methodJson, argsJson);
            }
        });

        Log.d(Tag, "ReflectionHelper name:" + ReflectionHelper.class.getName());
    }

    /*本机调用JS*/
    public static void callJs(String methodname, Object... _args) {
        try {
            // Arguments keep their order, so callJs("f", 1, "a") sends the string [1,"a"] to
            // script function f.
            JSONArray args = new JSONArray();
            int len = _args.length;
            for (int i = 0; i < len; ++i) {
                args.put(_args[i]);
            }
            final String argsJson = args.toString();
            Log.d(Tag, "callJs:" + methodname + "()" + argsJson);
            // The JSON string is built on the calling thread and only the send moves to the game
            // thread, so later changes to argument objects do not alter what is sent.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    JsbBridge.sendToScript(methodname, argsJson);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //回调id，参数
    public static void callJsCb(int cbId, Object... _args) {
        // Callbacks raised before any script call has reached native code are discarded, not
        // queued.
        if (IsYetJsCall == false) {
            return;
        }
        try {
            JSONArray args = new JSONArray();
            // The callback id goes first, so callJsCb(7, "ok") sends [7,"ok"] to
            // on_native_call_cb.
            args.put(cbId);
            int len = _args.length;
            for (int i = 0; i < len; ++i) {
                args.put(_args[i]);
            }
            final String argsJson = args.toString();
            Log.d(Tag, "callJsCb:on_native_call_cb()" + argsJson);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    JsbBridge.sendToScript("on_native_call_cb", argsJson);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //回调id，参数
    public static void callJsCbOnly(int cbId, Object... _args) {
        if (IsYetJsCall == false) {
            return;
        }
        try {
            JSONArray args = new JSONArray();
            args.put(cbId);
            int len = _args.length;
            for (int i = 0; i < len; ++i) {
                args.put(_args[i]);
            }
            final String argsJson = args.toString();
            Log.d(Tag, "callJsCbOnly:on_native_call_cb_only()" + argsJson);
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    JsbBridge.sendToScript("on_native_call_cb_only", argsJson);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    //测试是否有此函数
    public static boolean onAnyStaticMethodIsExist(String jsonName) throws JSONException, ClassNotFoundException {
        // Only the method name is matched. Parameter count and modifiers are ignored and inherited
        // methods are not seen. An unknown class throws ClassNotFoundException to the caller.
        JSONObject jObj = new JSONObject(jsonName);
        String className = jObj.getString("className");
        String methodName = jObj.getString("method");
        // Slash-separated names such as com/jalrazo/AppMgr become com.jalrazo.AppMgr for
        // Class.forName.
        className = className.replace("/", ".");

        Log.d(Tag, "onAnyStaticMethodIsExist classname:" + className + " methodName:" + methodName);
        Class<?> clazz = Class.forName(className);
        Method[] methods = clazz.getDeclaredMethods();
        for (Method x : methods) {
            if (x.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }

    //类名 方法，参数（类名中的/替换为.）
    public static void onAnyStaticMethod(final String jsonName, final String jsonParam) {
        // Lookup and invocation happen on the UI thread, and the reply is handed back to the game
        // thread. The script therefore gets its result asynchronously through native_call_return,
        // never as a direct return value.
        AppActivity.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Collects the reply: isSuc and ret on success, msg on failure, plus msg2 when
                // there are too many arguments. A failure leaves isSuc absent rather than setting
                // it false.
                JSONObject jObj = new JSONObject();
                try {
                    JSONObject call = new JSONObject(jsonName);

                    JSONArray args = new JSONArray(jsonParam);

                    String classname = call.getString("className");
                    String methodName = call.getString("method");

                    classname = classname.replace("/", ".");
                    Log.d(Tag, "onAnyStaticMethod classname:" + classname + " methodName:" + methodName + " jsonParam:" + jsonParam);
                    ISdkHelper receiver = null;
                    Object ret = null;

                    Class<?> clazz = Class.forName(classname);

                    int argCount = args.length();

                    try {
                        // a leading "sdk" argument routes the call to the SDK helper instance
                        if (args.length() > 0 && args.optString(0).equals("sdk")) {
                            receiver = ReflectionHelper.handle;

                            args.remove(0);

                            argCount = args.length();
                            Log.d(Tag, "call native sdk:" + methodName);
                        }
                    } catch (Throwable t) {

                    }

                    Method retm = null;

                    {
                        // The first declared method whose name and parameter count match is used.
                        // Overloads with equal counts are not told apart by type, and
                        // getDeclaredMethods returns methods in no set order.
                        Method[] methods = clazz.getDeclaredMethods();
                        for (Method x : methods) {
                            if (x.getName().equals(methodName) && (x.getParameterTypes().length == argCount)) {
                                retm = x;
                                break;
                            }
                        }
                    }

                    if (retm != null) {
                        // Set before the invoke, so the invoked method can already send callbacks
                        // through callJsCb.
                        IsYetJsCall = true;
                        // Arguments are JSON-decoded values such as String, Integer, Boolean or
                        // JSONObject. invoke unboxes wrappers for primitive parameters, and a type
                        // mismatch surfaces as IllegalArgumentException.
                        switch (argCount) {
                            case 0:
                                ret = retm.invoke(receiver, new Object[0]);
                                break;
                            case 1:
                                ret = retm.invoke(receiver, args.get(0));
                                break;
                            case 2:
                                ret = retm.invoke(receiver, args.get(0), args.get(1));
                                break;
                            case 3:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2));
                                break;
                            case 4:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3));
                                break;
                            case 5:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4));
                                break;
                            case 6:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5));
                                break;
                            case 7:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5), args.get(6));
                                break;
                            case 8:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5), args.get(6), args.get(7));
                                break;
                            case 9:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5), args.get(6), args.get(7), args.get(8));
                                break;
                            case 10:
                                ret = retm.invoke(receiver, args.get(0), args.get(1), args.get(2), args.get(3), args.get(4), args.get(5), args.get(6), args.get(7), args.get(8), args.get(9));
                                break;
                            // More than ten arguments are rejected. The exception is caught below,
                            // which adds msg next to the msg2 already set.
                            default:
                                jObj.put("msg2", "param is too length.");
                                throw new IllegalArgumentException("param is too length.");
                        }

                        jObj.put("isSuc", true);
                        // A void method returns null, so no ret key is written.
                        if (ret != null) {
                            jObj.putOpt("ret", ret);
                        }

                    } else {
                        jObj.put("msg", "NoSuchMethodException");
                    }
                } catch (ClassNotFoundException e) {
                    try {
                        jObj.put("msg", "ClassNotFoundException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                } catch (IllegalAccessException e) {
                    try {
                        jObj.put("msg", "IllegalAccessException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                } catch (IllegalArgumentException e) {
                    try {
                        jObj.put("msg", "IllegalArgumentException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                } catch (InvocationTargetException e) {
                    try {
                        // InvocationTargetException wraps an exception thrown by the invoked
                        // method itself; only the wrapper's name goes into the reply.
                        jObj.put("msg", "InvocationTargetException");
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                } catch (Throwable e) {
                    try {
                        // Any other error is reported by its toString text, for example a
                        // NullPointerException from an instance method called with a null
                        // receiver.
                        jObj.put("msg", "Throwable " + e.toString());
                        e.printStackTrace();
                    } catch (JSONException e1) {
                    }
                }
                JSONArray jArry2 = new JSONArray();
                final String msg = jObj.toString();
                // The reply is sent as a one-element array holding the JSON text, for example
                // ["{\"isSuc\":true,\"ret\":3}"], so the script has to parse it a second time.
                jArry2.put(msg);
                Log.d(Tag, msg);
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        JsbBridge.sendToScript("native_call_return", jArry2.toString());
                    }
                });
            }
        });
    }

    public static int getStackSize() {
        return ObjStack.size();
    }

    /**
     * Throws EmptyStackException when the stack is empty.
     */
    public static void popStack() {
        ObjStack.pop();
    }

    public static void clearStack() {
        ObjStack.clear();
    }

    // src: 100 for a static field, otherwise an index into ObjStack (negative counts from the top)
    public static Object onGetAnyVal(String classname, String key, int src, boolean save) throws Throwable {
        Object ret = null;
        classname = classname.replace("/", ".");

        Class<?> clazz = Class.forName(classname);

        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);

        Object target = null;

        if (src == 100) {
            target = null;
        } else if (src >= 0) {
            target = ObjStack.get(src);
        } else {
            target = ObjStack.get(ObjStack.size() + src);

        }

        ret = field.get(target);
        if (save == true) {
            ObjStack.push(ret);
        }
        return ret;

    }

    //设置字段值
    public static void onSetAnyValStr(String classname, String key, String val, int dst) throws Throwable {
        classname = classname.replace("/", ".");

        Class<?> clazz = Class.forName(classname);

        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);

        Object target = null;

        if (dst == 100) {
            target = null;
        } else if (dst >= 0) {
            target = ObjStack.get(dst);
        } else {
            target = ObjStack.get(ObjStack.size() + dst);
        }

        field.set(target, val);

    }

    /**
     * Field.set unboxes the Integer for an int field and also widens it for long, float or double
     * fields.
     */
    public static void onSetAnyValInt(String classname, String key, int val, int dst) throws Throwable {
        classname = classname.replace("/", ".");

        Class<?> clazz = Class.forName(classname);

        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);

        Object target = null;

        if (dst == 100) {
            target = null;
        } else if (dst >= 0) {
            target = ObjStack.get(dst);
        } else {
            target = ObjStack.get(ObjStack.size() + dst);
        }

        field.set(target, val);

    }

    /**
     * Works like onSetAnyValInt; the boxed Boolean fits a boolean or Boolean field.
     */
    public static void onSetAnyValBool(String classname, String key, boolean val, int dst) throws Throwable {
        classname = classname.replace("/", ".");

        Class<?> clazz = Class.forName(classname);

        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);

        Object target = null;

        if (dst == 100) {
            target = null;
        } else if (dst >= 0) {
            target = ObjStack.get(dst);
        } else {
            target = ObjStack.get(ObjStack.size() + dst);
        }

        field.set(target, val);
    }

    /**
     * Both indices follow the same rule, but src=100 supplies a null value instead of a static
     * target. For example, src=-1 with dst=0 stores the top entry into a field of the bottom
     * entry.
     */
    public static void onSetAnyValStack(String classname, String key, int src, int dst) throws Throwable {
        classname = classname.replace("/", ".");

        Class<?> clazz = Class.forName(classname);

        Field field = clazz.getDeclaredField(key);
        field.setAccessible(true);

        Object target = null;
        if (dst == 100) {
            target = null;
        } else if (dst >= 0) {
            target = ObjStack.get(dst);
        } else {
            target = ObjStack.get(ObjStack.size() + dst);
        }

        Object value = null;

        if (src == 100) {
            value = null;
        } else if (src >= 0) {
            value = ObjStack.get(src);
        } else {
            value = ObjStack.get(ObjStack.size() + src);

        }

        field.set(target, value);

    }

    /**
     * Works like onAnyStaticMethod but runs synchronously on the calling thread and returns the
     * result instead of messaging the script. It invokes on the ObjStack entry at dst, or
     * statically for dst=100, resolves stack references in the arguments, and can push the result.
     */
    public static Object onAnyStaticMethodEx(String classname, String methodName, String jsonParam, int dst, boolean save) throws Throwable {
        JSONArray args = new JSONArray(jsonParam);
        {
            classname = classname.replace("/", ".");
            Object ret = null;

            Class<?> clazz = Class.forName(classname);

            int argCount = args.length();
            // If no method matches, nothing is invoked and null is returned without an error.
            Method uni = null;
            {
                Method[] methods = clazz.getDeclaredMethods();
                for (Method x : methods) {
                    if (x.getName().equals(methodName) && (x.getParameterTypes().length == argCount)) {
                        uni = x;
                        break;
                    }
                }
            }

            Object target = null;
            {
                int i;
                // Holds the resolved arguments in their original order.
                Stack tmp = new Stack();

                // string arguments of the form "stack_idx_N" are replaced by ObjStack entry N
                for (i = 0; i < argCount; i++) {
                    // A string containing stack_idx_ anywhere is replaced by the ObjStack entry at
                    // the index that follows the marker; any text before the marker is ignored. So
                    // "stack_idx_2" yields entry 2. Negative numbers are not counted from the top
                    // here, so "stack_idx_-1" throws.
                    if (args.get(i) instanceof String) {
                        String strTmp = args.getString(i);
                        String strFind = "stack_idx_";
                        int idx = strTmp.indexOf(strFind);
                        if (idx >= 0) {
                            int len = strFind.length();
                            int stackOffset = Integer.parseInt(strTmp.substring(idx + len));
                            tmp.push(ObjStack.get(stackOffset));
                        } else {
                            tmp.push(args.get(i));
                        }
                    } else {
                        tmp.push(args.get(i));
                    }
                }

                // The receiver is resolved after the arguments, using the same index rule as the
                // field methods.
                if (dst == 100) {
                    target = null;
                } else if (dst >= 0) {
                    target = ObjStack.get(dst);
                } else {
                    target = ObjStack.get(ObjStack.size() + dst);
                }
                if (uni != null) {
                    switch (argCount) {
                        case 0:
                            ret = uni.invoke(target, new Object[0]);
                            break;
                        case 1:
                            ret = uni.invoke(target, tmp.get(0));
                            break;
                        case 2:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1));
                            break;
                        case 3:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2));
                            break;
                        case 4:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3));
                            break;
                        case 5:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4));
                            break;
                        case 6:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4), tmp.get(5));
                            break;
                        case 7:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4), tmp.get(5), tmp.get(6));
                            break;
                        case 8:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4), tmp.get(5), tmp.get(6), tmp.get(7));
                            break;
                        case 9:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4), tmp.get(5), tmp.get(6), tmp.get(7), tmp.get(8));
                            break;
                        case 10:
                            ret = uni.invoke(target, tmp.get(0), tmp.get(1), tmp.get(2), tmp.get(3), tmp.get(4), tmp.get(5), tmp.get(6), tmp.get(7), tmp.get(8), tmp.get(9));
                            break;
                        default:
                            throw new IllegalArgumentException("param is too length.");
                    }

                    // A null result, including from a void method, is still pushed when save is
                    // set, so each saving call grows the stack by exactly one.
                    if (save == true) {
                        ObjStack.push(ret);
                    }
                }
            }

            return ret;

        }

    }
}

// Replacement for the okcallback library's JSONObjectCallBack (OkHttp 2.x Callback): parses the
// reply body into an org.json JSONObject and calls back on the main thread, as GsonCallBack does.
package cn.ikidou.okcallback;

import org.json.JSONObject;

public abstract class JSONObjectCallBack extends GsonCallBack<JSONObject> {

    @Override
    protected JSONObject parse(String body) throws Exception {
        return new JSONObject(body);
    }
}

package org.cocos2dx.javascript;

public interface ThirdHttpListener {
    /**
     * 回调响应数据
     * @param result 结果
     */
    void onResponse(String result);

    /**
     * 取消请求
     */
    void onCancelled();
}

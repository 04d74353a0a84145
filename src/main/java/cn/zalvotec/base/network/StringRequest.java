/*
 * Request base that returns the raw body. A failure yields the status code as text, and a
 * connection failure yields "-1". Subclasses supply only getUrl.
 */
package cn.zalvotec.base.network;

/**
 * 返回原始字符串的请求，默认 GET；出错时发出错误码文本（如 "404"）
 */
public abstract class StringRequest extends NetRequest<String> {

    @Override
    protected String onRequestFinish(String body) {
        return body;
    }

    @Override
    protected String onRequestError(int code, String message) {
        return String.valueOf(code);
    }

    @Override
    public int getHttpMethod() {
        return 0;
    }
}

package com.obbedex.services.external.hex;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * UserApi 中一个接口方法的描述：读取 @GET/@POST 与参数上的 @QueryParam/@FormParam/@BodyField，
 * 调用时拼出请求（url + query，表单或 JSON 请求体）。
 */
public class NetMethod {
    private static final int QUERY = 0;
    private static final int FORM = 1;
    private static final int BODY = 2;

    private final HttpApiClient client;
    private final String httpMethod;
    private final String path;
    private final String[] names;
    private final int[] kinds;
    private final boolean[] encoded;
    private final boolean jsonBody;
    private final Class<?> targetClass;

    private NetMethod(Builder builder) {
        this.client = builder.client;
        this.httpMethod = builder.httpMethod;
        this.path = builder.path;
        this.names = builder.names;
        this.kinds = builder.kinds;
        this.encoded = builder.encoded;
        this.jsonBody = builder.jsonBody;
        this.targetClass = builder.targetClass;
    }

    public ApiEndpoint toRequest(Object[] args) {
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        JSONObject json = new JSONObject();
        for (int i = 0; i < names.length; i++) {
            Object value = args != null && i < args.length ? args[i] : null;
            if (value == null || names[i] == null) {
                continue;
            }
            if (kinds[i] == BODY) {
                try {
                    json.put(names[i], value);
                } catch (JSONException e) {
                    Logger2.logError(e);
                }
                continue;
            }
            StringBuilder target = kinds[i] == QUERY ? query : form;
            if (target.length() > 0) {
                target.append('&');
            }
            target.append(names[i]).append('=').append(encoded[i] ? String.valueOf(value) : encode(String.valueOf(value)));
        }

        String baseUrl = client.getBaseUrl();
        String url = baseUrl + path + (query.length() > 0 ? "?" + query : "");
        String body = jsonBody ? json.toString() : form.toString();
        return new ApiEndpoint(url, baseUrl, httpMethod, body, jsonBody, false, targetClass);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static class Builder {
        private final HttpApiClient client;
        private final Method method;
        private String httpMethod;
        private String path;
        private String[] names;
        private int[] kinds;
        private boolean[] encoded;
        private boolean jsonBody;
        private Class<?> targetClass;

        public Builder(HttpApiClient client, Method method) {
            this.client = client;
            this.method = method;
        }

        public NetMethod build() {
            GET get = method.getAnnotation(GET.class);
            POST post = method.getAnnotation(POST.class);
            if (get != null) {
                httpMethod = "GET";
                path = get.value();
            } else if (post != null) {
                httpMethod = "POST";
                path = post.value();
            } else {
                throw new IllegalArgumentException("HTTP method annotation is required: " + method.getName());
            }

            Annotation[][] annotations = method.getParameterAnnotations();
            names = new String[annotations.length];
            kinds = new int[annotations.length];
            encoded = new boolean[annotations.length];
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof QueryParam) {
                        names[i] = ((QueryParam) annotation).value();
                        kinds[i] = QUERY;
                        encoded[i] = ((QueryParam) annotation).encoded();
                    } else if (annotation instanceof FormParam) {
                        names[i] = ((FormParam) annotation).value();
                        kinds[i] = FORM;
                        encoded[i] = ((FormParam) annotation).encoded();
                    } else if (annotation instanceof BodyField) {
                        names[i] = ((BodyField) annotation).value();
                        kinds[i] = BODY;
                        encoded[i] = ((BodyField) annotation).encoded();
                        jsonBody = true;
                    }
                }
            }

            // NetRequest<T> 的 T 即返回数据的解析类型
            Type returnType = method.getGenericReturnType();
            if (returnType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) returnType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    targetClass = (Class<?>) arg;
                }
            }
            if (targetClass == null) {
                targetClass = BaseResponse.class;
            }
            return new NetMethod(this);
        }
    }
}

/*
 * Turns a Java interface into an API client through a dynamic proxy. Each interface method is
 * parsed once into a NetMethod and cached; a call instantiates the method's return type and, when
 * it passes the NetRequest check, initializes it with this client, the NetMethod and the call
 * arguments. Requests come back through enqueue, which runs them on a shared pool of six threads
 * with the configured ResultCallback, or a TimeoutConfig when none was set.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络层接口客户端
 */
public class HttpApiClient {
  /**
   * Guarded by synchronizing on the map itself, so a method is built at most once even under
   * concurrent proxy calls.
   */
  private final Map<Method, NetMethod> methodCache = new LinkedHashMap<Method, NetMethod>();
  private String baseUrl;
  private ResultCallback httpClient;
  private ExecutorService executor = Executors.newFixedThreadPool(6);

  private HttpApiClient(Builder builder) {
    this.baseUrl = builder.baseUrl;
    this.httpClient = builder.httpClient;
  }

  private ResultCallback createDefaultHttpClient(){
    return new TimeoutConfig();
  }

  private NetMethod loadServiceMethod(Method method) {
    NetMethod result;
    synchronized (methodCache) {
      result = methodCache.get(method);
      if (result == null) {
        result = new NetMethod.Builder(this, method).build();
        methodCache.put(method, result);
      }
    }
    return result;
  }

  /** Create an implementation of the API endpoints defined by the {@code service} interface. */
  public <T> T create(final Class<T> service){
    Objects.requireNonNull(service);
    return (T) Proxy.newProxyInstance(
        service.getClassLoader(),
        new Class<?>[] {service},
        new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args)
                  throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
              NetMethod serviceMethod = loadServiceMethod(method);
              Class<?> returnType = method.getReturnType();
              // Requires an accessible no-argument constructor on the return type; otherwise the
              // reflection exception propagates out of the proxy call.
              Object netRequest = returnType.newInstance();
              if(returnType.isAssignableFrom(NetRequest.class)){
                  // getDeclaredMethod finds only an init declared directly on the return type, not
                  // one inherited from a superclass.
                  Method initMethod = returnType.getDeclaredMethod("init", HttpApiClient.class, NetMethod.class, Object[].class);
                  initMethod.invoke(netRequest, HttpApiClient.this, serviceMethod, args);
              }
                return netRequest;
          }
        });
  }

  void enqueue(NetMethod method, ResultCallback2 resultCallback2, Object... args) {
      // Created lazily on the first request when the builder set no client.
      if(httpClient == null) {
          this.httpClient = createDefaultHttpClient();
      }
      executor.execute(new RequestTask(httpClient, method.toRequest(args), resultCallback2));
  }

  public void execute(Runnable action) {
    executor.execute(action);
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  /** Build a new {@link HttpApiClient}. */
  public static class Builder {
    private String baseUrl;
    private ResultCallback httpClient;

    public Builder setHttpClient(ResultCallback httpClient) {
      Objects.requireNonNull(httpClient, "httpClient == null");
      this.httpClient = httpClient;
      return this;
    }

    /**
     * Set the API base URL.
     */
    public Builder setBaseUrl(String baseUrl) {
      Objects.requireNonNull(baseUrl, "baseUrl == null");
      this.baseUrl = baseUrl;
      return this;
    }

    /**
     * Create the {@link HttpApiClient} instance using the configured values.
     */
    public HttpApiClient build(){
      // baseUrl is not required here; it stays null unless setBaseUrl was called.
      return new HttpApiClient(this);
    }
  }
}

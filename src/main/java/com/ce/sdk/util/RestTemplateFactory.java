/*
 * Builds Spring RestTemplates that send requests through OkHttp, using the platform default trust
 * manager, TLSSocketFactory sockets and basic request logging. getAuthRestTemplate lazily creates
 * one shared template. It adds a Bearer token from SDKContext and broadcasts a local auth-error
 * intent on 401 responses. That broadcast uses the static context, so setContext must be called
 * before a 401 arrives. The two unauthenticated builders return a fresh template on each call and
 * stamp a CLIENT-ID header instead. All three register the same converters and
 * CustomResponseErrorHandler.
 */
package com.ce.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.IncentivioApplicationConfig;
import com.ce.sdk.configs.SDKContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

	/**
	 * Cached authenticated template, built once and reused. Timeouts or converters configured
	 * after the first call never reach it.
	 */
	private static RestTemplate REST_TEMPLATE;
	private static final String TAG = "RestTemplateFactory";
	public static final String BROADCAST_ACTION_AUTH_ERROR = "boradcast_key_auth_error";
	/**
	 * Context used only by LocalBroadcastManager in the 401 handling. It stays null until
	 * setContext is called.
	 */
	private static Context context;

	/**
	 * Synchronized on the class, so concurrent first calls build only one template.
	 */
	public synchronized static RestTemplate getAuthRestTemplate() {
		if(REST_TEMPLATE != null) {
			return REST_TEMPLATE;
		}

		RestTemplate restTemplate = new RestTemplate();
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		// RestTemplate tries converters in list order, so String targets are read by the UTF-8
		// string converter before Jackson is consulted.
		messageConverters.add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
		messageConverters.add(new FormHttpMessageConverter());
		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new BitMapMessageConverter());// decodes image responses into a Bitmap
		restTemplate.setMessageConverters(messageConverters);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// set your desired log level
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		OkHttpClient okHttpClient = new OkHttpClient();
		// newBuilder keeps the default client's settings and overrides only TLS: the platform
		// default trust manager is paired with TLSSocketFactory sockets.
		OkHttpClient.Builder builder = okHttpClient.newBuilder().sslSocketFactory(getSSLSocketFactory(), getTrustManager());

		builder.addInterceptor(loggingInterceptor);
		okHttpClient = builder.build();

		OkHttp3ClientHttpRequestFactory factory = new OkHttp3ClientHttpRequestFactory(okHttpClient);

		// One configured value covers connect, read and write. OkHttp3ClientHttpRequestFactory
		// takes these in milliseconds.
		factory.setConnectTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT); // 60 secs
		factory.setReadTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT);	  // 60 secs
		factory.setWriteTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT); 	  // 60 secs

		restTemplate.setRequestFactory(factory);

		restTemplate.setErrorHandler(new CustomResponseErrorHandler());
		ArrayList<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

		// Wraps each request. It decorates the outgoing headers, sends the request through
		// execution.execute, then inspects the status before the error handler sees the response.
		ClientHttpRequestInterceptor interceptor = new ClientHttpRequestInterceptor() {

			@Override
			public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
					throws IOException {
				// The token is read from SDKContext on every request, so a refreshed token takes
				// effect without rebuilding the template. Requests get no Bearer header while no
				// token is set, or when the URL contains oauth/token, /stores, /appcompatibility
				// or /locations.
				if(SDKContext.getContextInstance().getAccessToken() != null && !request.getURI().toString().contains("oauth/token")
						&& !request.getURI().toString().contains("/stores")  && !request.getURI().toString().contains("/appcompatibility")
						&& !request.getURI().toString().contains("/locations") ) {
					HttpHeaders headers = request.getHeaders();
					headers.add("Authorization", "Bearer "+SDKContext.getContextInstance().getAccessToken());
				}
				ClientHttpResponse response = execution.execute(request, body);
				// A 401 from anything other than the token endpoint or the update-password call
				// triggers the auth-error broadcast. The response is still returned, so the error
				// handler then throws as usual.
				if (response.getStatusCode().value() == HttpStatus.UNAUTHORIZED.value() && !request.getURI().toString().contains("oauth/token") && !request.getURI().toString().contains("useraccounts/updatepassword")) {
					// broadcast event to sdk to handle auth error.
					Intent intent = new Intent().setAction(RestTemplateFactory.BROADCAST_ACTION_AUTH_ERROR);
					// Requires setContext to have supplied a context beforehand.
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
				return response;
			}
		};
		interceptors.add(interceptor);
		restTemplate.setInterceptors(interceptors);

		// The template is stored only after it is fully configured.
		REST_TEMPLATE = restTemplate;
		return restTemplate;
	}

	/**
	 * Rest template for un authenticated end points
	 */
	public static RestTemplate getRestTemplateForUnAuthEndPoints() {

		// Builds a new template and a new OkHttp client on every call; nothing here is cached.
		RestTemplate restTemplate = new RestTemplate();
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		messageConverters.add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
		messageConverters.add(new FormHttpMessageConverter());
		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new BitMapMessageConverter()); // decodes image responses into a Bitmap
		restTemplate.setMessageConverters(messageConverters);


		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// set your desired log level
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		OkHttpClient okHttpClient = new OkHttpClient();
		OkHttpClient.Builder builder = okHttpClient.newBuilder().sslSocketFactory(getSSLSocketFactory(), getTrustManager());

		builder.addInterceptor(loggingInterceptor);
		okHttpClient = builder.build();

		OkHttp3ClientHttpRequestFactory factory = new OkHttp3ClientHttpRequestFactory(okHttpClient);

		factory.setConnectTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT); // 60 secs
		factory.setReadTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT);	  // 60 secs
		factory.setWriteTimeout(IncentivioApplicationConfig.getInstance().CONNECTION_TIMEOUT); 	  // 60 secs

		restTemplate.setRequestFactory(factory);
		restTemplate.setErrorHandler(new CustomResponseErrorHandler());

		ArrayList<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

		ClientHttpRequestInterceptor interceptor = new ClientHttpRequestInterceptor() {
			@Override
			public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
					throws IOException {
				// Every request gets the client id, read at request time, in a CLIENT-ID header,
				// and no Authorization header is added.
				HttpHeaders headers = request.getHeaders();
				headers.add("CLIENT-ID",SDKContext.getContextInstance().getClientId());
				return execution.execute(request, body);
			}
		};
		interceptors.add(interceptor);
		restTemplate.setInterceptors(interceptors);
		return restTemplate;
	}

	/**
	 * Rest template for un authenticated end points.
	 * The socket and connection based time out is set depends on the timeout arguments provided.
	 * @param timeout timeout in milliseconds.
	 */
	public static RestTemplate getRestTemplateForUnAuthEndPoints(int timeout) {
		// Matches the no-argument variant except that the caller's timeout in milliseconds
		// replaces the configured one for connect, read and write. For example, 5000 gives
		// five-second limits.
		RestTemplate restTemplate = new RestTemplate();
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		messageConverters.add(0, new StringHttpMessageConverter(Charset.forName("UTF-8")));
		messageConverters.add(new FormHttpMessageConverter());
		messageConverters.add(new MappingJackson2HttpMessageConverter());
		messageConverters.add(new BitMapMessageConverter()); // decodes image responses into a Bitmap
		restTemplate.setMessageConverters(messageConverters);


		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// set your desired log level
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		OkHttpClient okHttpClient = new OkHttpClient();
		OkHttpClient.Builder builder = okHttpClient.newBuilder().sslSocketFactory(getSSLSocketFactory(), getTrustManager());

		builder.addInterceptor(loggingInterceptor);
		okHttpClient = builder.build();

		OkHttp3ClientHttpRequestFactory factory = new OkHttp3ClientHttpRequestFactory(okHttpClient);

		factory.setConnectTimeout(timeout);
		factory.setReadTimeout(timeout);
		factory.setWriteTimeout(timeout);

		restTemplate.setRequestFactory(factory);
		restTemplate.setErrorHandler(new CustomResponseErrorHandler());

		ArrayList<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();

		ClientHttpRequestInterceptor interceptor = new ClientHttpRequestInterceptor() {
			@Override
			public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution)
					throws IOException {
				HttpHeaders headers = request.getHeaders();
				headers.add("CLIENT-ID",SDKContext.getContextInstance().getClientId());
				return execution.execute(request, body);
			}
		};
		interceptors.add(interceptor);
		restTemplate.setInterceptors(interceptors);
		return restTemplate;
	}

	public static void setContext(Context context) {
		RestTemplateFactory.context = context;
	}

	/**
	 * Initialising with a null KeyStore loads the platform's default trusted CAs. Anything other
	 * than exactly one X509TrustManager throws IllegalStateException, which is not caught here.
	 * The two checked exceptions are logged, and null is returned.
	 */
	private static X509TrustManager getTrustManager() {
		X509TrustManager trustManager = null;
		try {
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
			}
			trustManager = (X509TrustManager) trustManagers[0];
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "[getTrustManager]Key Management Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (KeyStoreException e) {
			Log.d(TAG, "[getTrustManager]No Such Algorithm Exception: " + e.getMessage());
			e.printStackTrace();
		}
		return trustManager;
	}

	private static SSLSocketFactory getSSLSocketFactory() {
		SSLSocketFactory sslSocketFactory = null;
		try {
			// The TLSSocketFactory constructor can throw these two checked exceptions. Either one
			// is logged, and null is returned.
			sslSocketFactory = new TLSSocketFactory();
		} catch (KeyManagementException e) {
			Log.d(TAG, "[getSSLSocketFactory]Key Management Exception: " + e);
		}catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "[getSSLSocketFactory]No Such Algorithm Exception: " + e);
		}
		return sslSocketFactory;
	}
}

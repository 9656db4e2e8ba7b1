package com.valnomex.esigna.plataforma.tokenvalidation.url;

import com.valnomex.esigna.plataforma.tokenvalidation.client.exceptions.ParseUrlException;
import com.valnomex.esigna.plataforma.tokenvalidation.config.AppConfig;

import java.util.StringTokenizer;

public class ApplicationURL {
    public static final String URI_SCHEME = "esigna://";
    public static final String URI_SEPARATOR = "/";

    private String action;
    private String serverURL;
    private String userURL;
    private String token;
    private AppConfig appConfig;

    public ApplicationURL() {
    }

    public ApplicationURL(String action, String serverURL, String userURL, String token, AppConfig appConfig) {
        super();
        this.action = action;
        this.serverURL = serverURL;
        this.userURL = userURL;
        this.token = token;
        this.appConfig = appConfig;
    }

    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * @return the serverURL
     */
    public String getServerURL() {
        return serverURL;
    }

    /**
     * @param serverURL
     *            the serverURL to set
     */
    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /**
     * @return the userURL
     */
    public String getUserURL() {
        return userURL;
    }

    /**
     * @param userURL
     *            the userURL to set
     */
    public void setUserURL(String userURL) {
        this.userURL = userURL;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token
     *            the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the appConfig
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * @param appConfig
     *            the appConfig to set
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public String buildURL() throws Exception {
        // The server URL goes through the two-argument encode with userURL as its KD value, while
        // the config and user URL use the plain encode; action and token are inserted as they are.
        // A null field makes concat or encode throw.
        return URI_SCHEME.concat(action)
                .concat(URI_SEPARATOR).concat(token)
                .concat(URI_SEPARATOR).concat(URLEncoder.encode(serverURL, userURL))
                .concat(URI_SEPARATOR).concat(URLEncoder.encode(appConfig.serialize()))
                .concat(URI_SEPARATOR).concat(URLEncoder.encode(userURL));
    }

    /**
     * withKd selects the KD decipher path for the server URL only; the config and user URL always
     * use the plain decipher. Any failure, such as too few segments, bad Base64 or a failed
     * decipher, is rethrown as ParseUrlException.
     */
    public static ApplicationURL parse(String url, boolean withKd) throws ParseUrlException {
        // esigna://action/token/server/appConfig/usuario
        url = url.replace(ApplicationURL.URI_SCHEME, "");
        // The replace above removes every occurrence of the scheme, not only the leading one.
        // StringTokenizer skips empty segments, so an empty field such as "a//b" shifts later
        // fields forward, and a missing field makes nextToken throw NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer(url, ApplicationURL.URI_SEPARATOR);
        try {
            String action = tokenizer.nextToken();
            String token = tokenizer.nextToken();
            String serverURL = tokenizer.nextToken();
            String appConfig = tokenizer.nextToken();
            // Any segments past the fifth are ignored.
            String userURL = tokenizer.nextToken();

            // The constructor takes serverURL, userURL and then token, which differs from the link
            // order, where token comes second.
            ApplicationURL parsed = new ApplicationURL(action, URLEncoder.decode(serverURL, withKd), URLEncoder.decode(userURL, false), token,
                    AppConfig.fromString(URLEncoder.decode(appConfig, false)));

            return parsed;
        } catch (Exception e) {
            throw new ParseUrlException(e);
        }
    }

}

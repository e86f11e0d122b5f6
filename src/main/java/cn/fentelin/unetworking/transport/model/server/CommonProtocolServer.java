/*
 * Represents a remote server reached through a protocol chosen by type, together with its host,
 * port, alias and account. The Builder collects settings either one by one or from a key/value
 * map, validates them in build, and returns null when they fail. The constructor then creates the
 * IProtocol for the type, passing this server to it. saveToString writes one KEY=value per line,
 * using the same keys that build(HashMap) reads. Login and logout delegate to the protocol and
 * turn an IOException into 0.
 */
package cn.fentelin.unetworking.transport.model.server;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fentelin.unetworking.transport.data.AccountInfo;
import cn.fentelin.unetworking.transport.protocol.IProtocol;

import java.io.IOException;
import java.util.HashMap;

public class CommonProtocolServer extends AbsRemoteServer {

    protected String host;
    protected String port;
    protected String mAlias;

    protected AccountInfo mAccountInfo;

    private static final String TAG = "CommonProtocolServer";

    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";

    private static final String SAVE_HOST = "HOST";
    private static final String SAVE_PORT = "PORT";
    private static final String SAVE_ALIAS = "ALIAS";
    private static final String SAVE_ANONYMOUS = "ANONYMOUS";
    private static final String SAVE_USER = "USER";
    private static final String SAVE_PASSWORD = "PASSWORD";

    /**
     * Collects settings through chained setters, each returning the same Builder. mIsAnonymous
     * defaults to false.
     */
    public static class Builder {
        protected Context appContext;

        protected String host;
        protected String port;
        protected String mAlias;
        protected int mType;
        protected String mUser;
        protected String mps;
        protected boolean mIsAnonymous = false;

        protected AccountInfo mAccountInfo;

        public Builder(Context context) {
            appContext = context;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setAlias(String alias) {
            this.mAlias = alias;
            return this;
        }

        public Builder setType(int type) {
            this.mType = type;
            return this;
        }

        public Builder setPort(String port) {
            this.port = port;
            return this;
        }

        public Builder setUser(String user) {
            this.mUser = user;
            return this;
        }

        public Builder setPS(String ps) {
            this.mps = ps;
            return this;
        }

        public Builder setAnonymous(boolean isAnonymous) {
            this.mIsAnonymous = isAnonymous;
            return this;
        }

        /**
         * The AccountInfo must exist before checkArgument runs, because validation inspects it.
         * Invalid settings give null rather than an exception.
         */
        public CommonProtocolServer build() {
            mAccountInfo = new AccountInfo(mIsAnonymous, mUser, mps);

            if (!checkArgument()) {
                return null;
            }
            return new CommonProtocolServer(this);
        }

        /**
         * A missing key leaves the matching field null. A missing ANONYMOUS becomes false, since
         * Boolean.valueOf(null) is false.
         */
        public CommonProtocolServer build(HashMap<String, String> infoMap) {
            setType(IProtocol.getTypeByTypeString(infoMap.get("TYPE")));
            setHost(infoMap.get("HOST"));
            setPort(infoMap.get("PORT"));
            setAlias(infoMap.get("ALIAS"));
            setAnonymous(Boolean.valueOf(infoMap.get("ANONYMOUS")));
            setUser(infoMap.get("USER"));
            setPS(infoMap.get("PASSWORD"));
            return build();
        }

        /**
         * Requires a host, an alias, a type for which checkTypeInvalid returns true, and a valid
         * account. The port is not checked and may be null.
         */
        protected boolean checkArgument() {
            if (host == null
                    || null == mAlias
                    || !IProtocol.checkTypeInvalid(mType)) {
                return false;
            }
            if (null == mAccountInfo || !mAccountInfo.isValid()) {
                return false;
            }
            return true;
        }


    }

    /**
     * The protocol is created last, so it receives this server with every field already copied
     * from the builder.
     */
    protected CommonProtocolServer(Builder builder) {
        appContext = builder.appContext;
        host = builder.host;
        mAlias = builder.mAlias;

        mAccountInfo = builder.mAccountInfo;

        mType = builder.mType;
        port = builder.port;

        mProtocol = IProtocol.create(appContext, mType, this);
    }

    @Override
    public String getDisplayAddress() {
        StringBuilder displayAddress = new StringBuilder();

        int prefixLastIndex = getHostPathSlashIndex();

        if (prefixLastIndex < 0) {
            displayAddress.append(host);
            displayAddress.append(":");
            displayAddress.append(port);
        } else {
            String host = this.host.substring(0, prefixLastIndex);
            String postfix = this.host.substring(prefixLastIndex);
            displayAddress.append(host);
            displayAddress.append(":");
            displayAddress.append(port);
            displayAddress.append(postfix);
        }
        return displayAddress.toString();
    }

    /**
     * The search starts after the scheme so its slashes are skipped. Returns -1 when the host has
     * no path.
     */
    private int getHostPathSlashIndex() {
        int prefixLastIndex;
        if (host.startsWith(HTTP_PREFIX)) {
            prefixLastIndex = this.host.indexOf("/", HTTP_PREFIX.length());
        } else if (host.startsWith(HTTPS_PREFIX)) {
            prefixLastIndex = this.host.indexOf("/", HTTPS_PREFIX.length());
        } else {
            prefixLastIndex = this.host.indexOf("/");
        }
        return prefixLastIndex;
    }

    /**
     * Anonymous accounts show "Anonymous"; a null user name becomes "".
     */
    @Override
    public String getDisplayUser() {
        String displayUser;
        if (mAccountInfo.isAnonymous()) {
            displayUser = "Anonymous";
        } else {
            displayUser = mAccountInfo.getUser();
        }

        if (null == displayUser) {
            displayUser = "";
        }
        return displayUser;
    }

    @Override
    public String getServerIdentifier() {
        return IProtocol.getTypeStringByType(mType) +
                ":" +
                (getAccountInfo().isAnonymous() ? "[Anonymous]" : getAccountInfo().getUser()) +
                "@" +
                host +
                ":" +
                port;
    }

    /**
     * Each line ends with a newline. Null fields are written as the text "null", and the password
     * is written as stored.
     */
    @Override
    public String saveToString() {
        String type = "TYPE" +
                "=" +
                IProtocol.getTypeStringByType(mType);

        String host = SAVE_HOST +
                "=" +
                this.host;

        String port = SAVE_PORT +
                "=" +
                this.port;

        String alias = SAVE_ALIAS +
                "=" +
                getAlias();

        String isAnonymous = SAVE_ANONYMOUS +
                "=" +
                getAccountInfo().isAnonymous();

        String user = SAVE_USER +
                "=" +
                getAccountInfo().getUser();

        String ps = SAVE_PASSWORD +
                "=" +
                getAccountInfo().getPassword();

        return type + "\n" + host + "\n" + port
                + "\n" + alias + "\n"
                + isAnonymous + "\n"
                + user + "\n"
                + ps +
                "\n";
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    public void changeAccount(AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
    }

    /**
     * Anonymous accounts use loginAnonymous. An IOException from the protocol is returned as 0,
     * not thrown.
     */
    @Override
    public int login() throws IOException {
        try {
            if (mAccountInfo.isAnonymous()) {
                return mProtocol.loginAnonymous();
            }
            return mProtocol.login();
        } catch (IOException e) {
            return 0;
        }
    }

    public int loginAnonymous() throws IOException {
        try {
            return mProtocol.loginAnonymous();
        } catch (IOException e) {
            return 0;
        }
    }

    public int logout() throws IOException {
        try {
            return mProtocol.logout();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Compares protocol type, host, port and account, but not the alias. An identical reference
     * returns true before any field is read.
     */
    @Override
    public boolean equals(Object o) {
        Log.e("CommonProtocolServer", "equals: ");
        if (null == o) {
            return false;
        }
        if (o == this) {
            return true;
        }

        if (!(o instanceof CommonProtocolServer)) {
            return false;
        }
        CommonProtocolServer server = (CommonProtocolServer)o;

        if (server.getProtocol().getType() != this.getProtocol().getType()) {
            return false;
        }

        // A null or empty host on the other server never matches.
        if (TextUtils.isEmpty(server.getHost()) || !server.getHost().equals(host)) {
            return false;
        }

        // compare port
        if (!TextUtils.equals(server.getPort(), port)) {
            return false;
        }

        AccountInfo otherAccount = server.getAccountInfo();
        if (null == otherAccount) {
            return false;
        }
        if (!otherAccount.equals(mAccountInfo)) return false;

        return true;
    }

}

package com.belbelor.webservices;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class QueryBuilder {

    private static final String LOG_TAG = "Querybuilder";
    private static final boolean DEBUG = false;
    private String pgfunction = null;
    private String usernameWS = null;
    private String passwordWS = null;
    private String urlwebservices = null;
    private static String encodedUrl;
    private int type = 0;
    private String token = null;
    String jsonRequest = null;
    String wsRequest = null;

    //region public String CreateQuery()

    /***
     * @return url con el metodo GET del request
     */
    public String CreateQuery() {


        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(getPgfunction(), "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();

        }
        encodedUrl = unescape_perl_string(encodedUrl);
        QueryBuilder.encodedUrl = encodedUrl;

        jsonRequest = getUrlwebservices().concat(encodedUrl);
        //Setea el usuario si el tipo de request no es el token
        if (type == 0) {
            jsonRequest = jsonRequest.concat(getUsernameWS());
            jsonRequest = jsonRequest.concat(getPasswordWS());
        } else {
            jsonRequest = jsonRequest.concat(getToken());


        }

        return jsonRequest;
    }//endregion

    //region public String CreateWSRequest(String urlwebservices, String pgfunction, int type, String token)

    /***
     *
     * @param urlwebservices : Cadena de texto basica de la url
     * @param pgfunction : Nombre de metodo funcion del web service
     * @param type: Tipo de request usualmente se usa 0 para enviar el nombre y la contraseña
     * @param token: Token con el cual se realiza el request.
     * @return Url del webservice con el token incluido
     */
    public String CreateWSRequest(String urlwebservices, String pgfunction,
                                  int type, String token) {
        wsRequest = "1";
        this.urlwebservices = urlwebservices;
        this.pgfunction = pgfunction;


        this.token = "&token=".concat(token);


        String encodedUrl = null;
        try {
            encodedUrl = URLEncoder.encode(getPgfunction(), "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();

        }
        encodedUrl = unescape_perl_string(encodedUrl);
        QueryBuilder.encodedUrl = encodedUrl;

        wsRequest = getUrlwebservices().concat(encodedUrl);
        //Setea el usuario si el tipo de request no es el token
        if (type == 0) {
            wsRequest = wsRequest.concat(getUsernameWS());
            wsRequest = wsRequest.concat(getPasswordWS());
        } else {
            wsRequest = wsRequest.concat(getToken());


        }

        return wsRequest;
    }//endregion

    public String createPostUrl(String urlwebservices, String token) {

        String postUrl = "";
        postUrl = urlwebservices + "/ExecuteNonQueryPOST?token=" + token;
        return postUrl;

    }

    public String createScalarPostUrl(String urlwebservices, String token) {

        String postUrl = "";
        postUrl = urlwebservices + "ExecuteScalarPOST?token=" + token;
        return postUrl;

    }

    public String createPostData(String postData) {

        try {
            postData = URLEncoder.encode(postData, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {

            ex.printStackTrace();

            return null;
        }
        return postData;
    }

    //region Set/Get

    //region public String getPgfunction()

    /***
     *
     * @return Nombre del metodo de la base de datos
     */
    public String getPgfunction() {
        return pgfunction;
    }//endregion

    //region public void setPgfunction(String pgfunction)

    /***
     *
     * @param pgfunction: Nombre de la metodo funcion de la base de datos
     */
    public void setPgfunction(String pgfunction) {
        this.pgfunction = pgfunction;
    }//endregion

    //region public String getUsernameWS()

    /***
     *
     * @return nombre de usuario para iniciar session en el webservice
     */
    public String getUsernameWS() {
        return usernameWS;
    }//endregion

    //region public void setUsernameWS(String usernameWS)

    /***
     *
     * @param usernameWS : Nombre de usuario para iniciar session en el webservice
     */
    public void setUsernameWS(String usernameWS) {
        this.usernameWS = usernameWS;
    }//endregion

    //region public String getPasswordWS()

    /***
     *
     * @return Contraseña para iniciar session en el webservice
     */
    public String getPasswordWS() {
        return passwordWS;
    }//endregion

    //region public void setPasswordWS(String passwordWS)

    /***
     *
     * @param passwordWS : contraseña del usuario para iniciar session en el webservice
     */
    public void setPasswordWS(String passwordWS) {
        this.passwordWS = passwordWS;
    }//endregion

    //region  public String getUrlwebservices()

    /***
     *
     * @return Web Service target Location (base url)
     */
    public String getUrlwebservices() {
        return urlwebservices;
    }//endregion

    //region public void setUrlwebservices(String urlwebservices)

    /***
     *
     * @param urlwebservices : Target web service location
     */
    public void setUrlwebservices(String urlwebservices) {
        this.urlwebservices = urlwebservices;
    }//endregion

    //region public static String getEncodedUrl()

    /***
     *
     * @return Url del webservice encoded
     */
    public static String getEncodedUrl() {
        return encodedUrl;
    }//endregion

    //region public static void setEncodedUrl(String encodedUrl)
    public static void setEncodedUrl(String encodedUrl) {
        QueryBuilder.encodedUrl = encodedUrl;
    }//endregion

    //region public int getType()
    public int getType() {
        return type;
    }//endregion

    //region public void setType(int type)
    public void setType(int type) {
        this.type = type;
    }//endregion


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
//endregion

    //endregion


    //region Unsafe Region

    //region  public static String encode(String input)

    /***
     *
     * @param input : Url del webservice para codificarla
     * @return url codificada
     */
    public static String encode(String input) {
        StringBuilder resultStr = new StringBuilder();
        for (char ch : input.toCharArray()) {
            if (isUnsafe(ch)) {
                if (ch > 255) {
                    for (byte b : String.valueOf(ch).getBytes(Charset.forName("UTF-8"))) {
                        resultStr.append('%');
                        resultStr.append(toHex((b & 0xFF) / 16));
                        resultStr.append(toHex((b & 0xFF) % 16));
                    }
                    continue;
                }
                resultStr.append('%');
                resultStr.append(toHex(ch / 16));
                resultStr.append(toHex(ch % 16));
            } else {
                resultStr.append(ch);
            }
        }

        return resultStr.toString();
    }//endregion

    //region unsafe Characters

    /***
     *
     * @param ch
     * @return Elementos no permitidos en la url para codificar
     */
    private static boolean isUnsafe(char ch) {
        if (ch >= 128 || ch < 0)
            return true;
        return " %$&+,/:;=?@<>#%".indexOf(ch) >= 0;
    }

    /***
     *
     * @param value
     * @return valor hexadecimal
     */
    private static char toHex(int value) {
        return (char) (value < 10 ? value + 48 : (value + 65- 10));

    }

    //region public static String unescape_perl_string(String oldstr)

    /***
     *
     * @param oldstr : cadena de texto sin codificar
     * @return url codificada
     */
    public static String unescape_perl_string(String oldstr) {

        /* uses String and StringBuffer */
        String str;
        StringBuffer sbuf = new StringBuffer(oldstr.length());

        int i;
        int cp;

        for (i = 0; i < oldstr.length(); i++) {
            cp = oldstr.codePointAt(i);
            if (oldstr.codePointAt(i) == '\r' || oldstr.codePointAt(i) == '\n') {
                sbuf.append("%0A%0D");
            } else if (oldstr.codePointAt(i) == '+') {
                sbuf.append("%20");
            } else {
                sbuf.append(Character.toChars(cp));
            }

        }
        str = sbuf.toString();
        return str;
    }//endregion

    //endregion

}

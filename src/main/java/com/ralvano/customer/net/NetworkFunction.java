/*
 * Builds and sends every request this client makes to its server: login, registration, cars,
 * adverts, coupons, parking cards, parking lots, orders and payments. Each static method fills a
 * MyJson with any of four parts (a User, a data list of maps, FilterInfo filters, SortInfo sorts)
 * plus an optional PageInfo, and Gson turns it into one JSON string. That string goes under
 * "_json" beside an "opt" verb and an "hdr" name in a fresh parameter map, which is handed to
 * HttpClient.sendRequest with the caller's callback. No method keeps state or returns a value, so
 * any reply arrives only through the RequestCallBack.
 */
package com.ralvano.customer.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods, so callers never create an instance; every method ends with exactly
 * one sendRequest call, and its first argument is either 0 or 1 depending on the method.
 */
public class NetworkFunction {

    /**
     * 验证码
     */
    public static void loadVerifyCode(HttpClient httpClient, String phone, RequestCallBack<String> callBack) {

        // The data part is a list holding a single map; "type" is put as an Integer, so Gson
        // writes it as the number 1, not the string "1".
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("type", 1);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        // Only the data part is set here; this request carries no User, filters, sorts or paging.
        MyJson myJson = new MyJson();
        myJson.setData(list);
        // A new Gson is made on each call, so no serializer state is shared between requests or
        // threads.
        String json = new Gson().toJson(myJson);
        // Every method sends the same three keys, opt, hdr and _json; the opt and hdr pair picks
        // the operation, and _json carries everything else as one string.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "VerifyCode");
        params.put("_json", json);
        // Returns as soon as the request is handed off; the outcome reaches the caller only
        // through callBack.
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 登录（验证码）
     */
    public static void loginByVerifyCode(HttpClient httpClient, String phone, String signText,
                                         RequestCallBack<String> callBack) {

        // The phone and signText travel inside the User part rather than a data map; userType is
        // the string "1", not a number.
        User user = new User();
        user.setPhone(phone);
        user.setSignText(signText);
        user.setUserType("1");
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "login");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 登录（密码）
     */
    public static void login(HttpClient httpClient, String userName, String pwd,
                             RequestCallBack<String> callBack) {

        // The password login fills userName and pwd only, with no phone, and sends the same opt
        // and hdr as the code login above.
        User user = new User();
        user.setUserName(userName);
        user.setPwd(pwd);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "login");
        params.put("hdr", "Users");
        params.put("_json", json);
        // Passes 1 as the first sendRequest argument, while loginByVerifyCode passes 0 for the
        // same opt and hdr.
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 忘记密码然后重设密码
     */
    public static void setPassword(HttpClient httpClient, int id, String newPwd,
                                   RequestCallBack<String> callBack) {
        // The User part keeps pwd as an empty string; the new password travels only in the data
        // map, next to the same id that is set on the User.
        User user = new User();
        user.setId(id);
        user.setPwd("");

        // The id goes into both the User and the data map, so both must hold the same account id.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("pwd", newPwd);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "update");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 发送注册获取签名请求
     */
    public static void getSignText(HttpClient httpClient, String phone,
                                   RequestCallBack<String> callBack) {

        // Uses the same opt "reg" and hdr "Users" as register; the only difference is that pwd and
        // signText hold the literal "-1" here instead of caller values.
        User user = new User();
        user.setPhone(phone);
        user.setPwd("-1");
        user.setSignText("-1");
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "reg");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 注册
     */
    public static void register(HttpClient httpClient, String phone, String pwd, String signText,
                                RequestCallBack<String> callBack) {

        // Registration needs the signText from a prior getSignText reply, since the same opt and
        // hdr are used and only these fields change.
        User user = new User();
        user.setPhone(phone);
        user.setPwd(pwd);
        user.setSignText(signText);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "reg");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 更新push用的channelId
     */
    public static void sendChannelId(HttpClient httpClient, int id, String pwd, String channel, int client,
                                     RequestCallBack<String> callBack) {
        // The account is identified twice: id and pwd in the User part, and id again in the data
        // map with channel and the integer client, which Gson writes as a number.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("channel", channel);
        map.put("client", client);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "update");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取已有的车辆
     */
    public static void getMyCars(HttpClient httpClient, int userId, RequestCallBack<String> callBack) {

        // Each FilterInfo is a field, an operator string and a string value; the int is turned
        // into text first, so userId 42 is sent as "42".
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "MyCar");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 增加车辆
     */
    public static void addCar(HttpClient httpClient, int id, String pwd, String carNumber,
                              RequestCallBack<String> callBack) {
        // The model key is always sent as an empty string; only carNumber comes from the caller.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("model", "");
        map.put("carNumber", carNumber);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "add");
        params.put("hdr", "MyCar");
        params.put("_json", json);
        // Uses 1 for the first sendRequest argument, unlike getMyCars and deleteCar on the same
        // hdr.
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 删除车辆
     */
    public static void deleteCar(HttpClient httpClient, int id, String pwd, int carId,
                                 RequestCallBack<String> callBack) {

        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        // The data map's "id" is the car's id, while the caller's own id goes only in the User
        // part; swapping them would target the wrong record.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", carId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "del");
        params.put("hdr", "MyCar");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 广告获取
     */
    public static void getAdvert(HttpClient httpClient, int type, String cityName,
                                 RequestCallBack<String> callBack) {
        // Two filters are combined, type and cityName; cityName is passed on as given, with no
        // check for null or empty.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo typeFI = new FilterInfo();
        typeFI.setField("type");
        typeFI.setLogic("=");
        typeFI.setValue("" + type);
        filterInfoList.add(typeFI);
        FilterInfo cityNameFI = new FilterInfo();
        cityNameFI.setField("cityName");
        cityNameFI.setLogic("=");
        cityNameFI.setValue(cityName);
        filterInfoList.add(cityNameFI);

        // Adverts are asked for in ascending order of their "sort" field.
        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo sortInfo = new SortInfo();
        sortInfo.setField("sort");
        sortInfo.setSort("ASC");
        sortInfoList.add(sortInfo);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Advert");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 优惠获取
     */
    public static void getCoupons(HttpClient httpClient, int userId, RequestCallBack<String> callBack) {

        // The status filter is the fixed string "2", so only coupons with that status are
        // requested for this user.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);
        FilterInfo statusFI = new FilterInfo();
        statusFI.setField("status");
        statusFI.setLogic("=");
        statusFI.setValue("2");
        filterInfoList.add(statusFI);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "CouponsItem");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 某订单可用的优惠获取
     */
    public static void getAvailableCoupons(HttpClient httpClient, int userId, int orderId,
                                           RequestCallBack<String> callBack) {
        // Unlike getCoupons, this sends userId and orderId as numbers in a data map with opt
        // "get", not as filters.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("orderId", orderId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "get");
        params.put("hdr", "AvailableCoupons");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取月卡产品
     */
    public static void getParkingCards(HttpClient httpClient, int userId, String pwd,
                                       RequestCallBack<String> callBack) {
        // Sends credentials in the User part and also filters by the same userId, with status
        // fixed at "1".
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);
        FilterInfo statusFI = new FilterInfo();
        statusFI.setField("status");
        statusFI.setLogic("=");
        statusFI.setValue("1");
        filterInfoList.add(statusFI);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "ParkingCards");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 根据月卡产品id获取它的计划表
     */
    public static void getParkingCardsSpaces(HttpClient httpClient, int userId, String pwd, int cardsId,
                                             RequestCallBack<String> callBack) {
        // Filters only by cardsId; userId and pwd are sent in the User part but not used as a
        // filter.
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo cardsIdFI = new FilterInfo();
        cardsIdFI.setField("cardsId");
        cardsIdFI.setLogic("=");
        cardsIdFI.setValue("" + cardsId);
        filterInfoList.add(cardsIdFI);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "ParkingCardsSpaces");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 发送验证码
     */
    public static void getVerifyCode(HttpClient httpClient, String phone,
                                     RequestCallBack<String> callBack) {

        // Differs from loadVerifyCode in opt ("login" rather than "load") and in sending no "type"
        // key in the data map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        MyJson myJson = new MyJson();
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "login");
        params.put("hdr", "VerifyCode");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 验证码登录
     */
    public static void getUserInfo(HttpClient httpClient, String phone, String signText,
                                   RequestCallBack<String> callBack) {

        // Builds the same request as loginByVerifyCode except that no userType is set on the User.
        User user = new User();
        user.setPhone(phone);
        user.setSignText(signText);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "login");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 找回（重设）密码
     */
    public static void modifyPwd(HttpClient httpClient, String phone, String signText, String pwd,
                                 RequestCallBack<String> callBack) {

        // Reuses opt "reg" like register, with userName fixed at "-1" and phone, signText and the
        // new pwd taken from the caller.
        User user = new User();
        user.setPhone(phone);
        user.setSignText(signText);
        user.setPwd(pwd);
        user.setUserName("-1");
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "reg");
        params.put("hdr", "Users");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 显示所有账户
     */
    public static void getMyAccounts(HttpClient httpClient, int userId, String pwd,
                                     RequestCallBack<String> callBack) {
        // Same shape as getParkingCards minus the status filter: credentials in the User part and
        // one userId filter.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Accounts");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 账户流水
     */
    public static void getAccountsItem(HttpClient httpClient, int userId, String pwd, int row, int size,
                                       RequestCallBack<String> callBack) {
        // Adds a newest-first sort on "time" and a PageInfo, so the caller walks the list by
        // passing different row and size values.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);

        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo timeSI = new SortInfo();
        timeSI.setField("time");
        timeSI.setSort("DESC");
        sortInfoList.add(timeSI);

        // PageInfo holds row and size as strings, so row 2 and size 20 are sent as "2" and "20";
        // no range check is made on either.
        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow("" + row);
        pageInfo.setSize("" + size);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        myJson.setPageInfo(pageInfo);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "AccountsItem");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取停车场
     *
     * @param hasUser    是否已登录
     * @param lng        经度
     * @param lat        纬度
     */
    public static void getParks(HttpClient httpClient, boolean hasUser, int userId, String pwd, String lng, String lat,
                                int type, RequestCallBack<String> callBack) {
        // Longitude and latitude are passed through as strings with "="; the distance filter is
        // always "3000" and cannot be changed by the caller.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo lngFI = new FilterInfo();
        lngFI.setField("lng");
        lngFI.setLogic("=");
        lngFI.setValue(lng);
        filterInfoList.add(lngFI);
        FilterInfo latFI = new FilterInfo();
        latFI.setField("lat");
        latFI.setLogic("=");
        latFI.setValue(lat);
        filterInfoList.add(latFI);
        FilterInfo distanceFI = new FilterInfo();
        distanceFI.setField("distance");
        distanceFI.setLogic("=");
        distanceFI.setValue("3000");
        filterInfoList.add(distanceFI);
        // Adds at most one extra filter: type 1 asks for nature "=" "3", type 2 for nature "!="
        // "3", type 3 for type "!=" "4"; any other value, such as 0, adds none.
        switch (type) {
            case 1: {
                FilterInfo natureFI_1 = new FilterInfo();
                natureFI_1.setField("nature");
                natureFI_1.setLogic("=");
                natureFI_1.setValue("3");
                filterInfoList.add(natureFI_1);
                break;
            }

            case 2: {
                FilterInfo natureFI_2 = new FilterInfo();
                natureFI_2.setField("nature");
                natureFI_2.setLogic("!=");
                natureFI_2.setValue("3");
                filterInfoList.add(natureFI_2);
                break;
            }

            // This case filters on the data's own "type" field, which is separate from the
            // method's type argument that chose the case.
            case 3: {
                FilterInfo typeFI_3 = new FilterInfo();
                typeFI_3.setField("type");
                typeFI_3.setLogic("!=");
                typeFI_3.setValue("4");
                filterInfoList.add(typeFI_3);
                break;
            }
        }

        // Results are ordered by distance ascending, nearest first.
        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo distanceSI = new SortInfo();
        distanceSI.setField("distance");
        distanceSI.setSort("ASC");
        sortInfoList.add(distanceSI);

        MyJson myJson = new MyJson();
        // The User is always created but attached only when hasUser is true; when it is false,
        // userId and pwd are ignored entirely.
        User user = new User();
        if (hasUser) {
            user.setId(userId);
            user.setPwd(pwd);
            myJson.setUser(user);
        }
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        String json = new Gson().toJson(myJson);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "ParkingLot");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 根据车牌号获取停车信息
     */
    public static void getMyParkStatus(HttpClient httpClient, String carNumbers, RequestCallBack<String> callBack) {
        // Asks for records with isOut "2" whose carNumber is "in" the given string, which is sent
        // exactly as the caller built it.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo isOutFI = new FilterInfo();
        isOutFI.setField("isOut");
        isOutFI.setLogic("=");
        isOutFI.setValue("2");
        filterInfoList.add(isOutFI);
        FilterInfo carNumberFI = new FilterInfo();
        carNumberFI.setField("carNumber");
        carNumberFI.setLogic("in");
        carNumberFI.setValue(carNumbers);
        filterInfoList.add(carNumberFI);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "SpacesLog");
        params.put("_json", json);
        // This overload passes 1 to sendRequest, while the userId overload below passes 0.
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * MY停车stater
     */
    public static void getMyParkStatus(HttpClient httpClient, int userId, String pwd,
                                       RequestCallBack<String> callBack) {
        // The overload taking a userId filters SpacesLog by the user instead of by car numbers and
        // adds the User part.
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "SpacesLog");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 车锁上锁或者开锁
     */
    public static void lock(HttpClient httpClient, int id, String pwd, String carNumbers, int lock,
                            RequestCallBack<String> callBack) {
        // The carNumbers argument is sent under the singular key "carNumber"; lock is an int
        // written as a number, with no check on its value.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("carNumber", carNumbers);
        map.put("lock", lock);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "update");
        params.put("hdr", "MyCar");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 获取金额detail
     */
    public static void getPaySum(HttpClient httpClient, int id, String pwd, int lotId, int spacesId, int spacesLogId,
                                 RequestCallBack<String> callBack) {

        // The caller's id appears both as User.id and as "userId" in the data map, beside lotId,
        // spacesId and spacesLogId.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", id);
        map.put("lotId", lotId);
        map.put("spacesId", spacesId);
        map.put("spacesLogId", spacesLogId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "getPaySum");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 停车场联系人
     */
    public static void getMgrBySpacesId(HttpClient httpClient, int userId, String pwd,
                                        int spacesId, RequestCallBack<String> callBack) {

        // Sends only spacesId in the data map, with opt "get" and the User part for credentials.
        User user = new User();
        user.setId(userId);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("spacesId", spacesId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "get");
        params.put("hdr", "GetMgrBySpacesId");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 公告获取
     */
    public static void getNotice(HttpClient httpClient, boolean hasUser, int userId, String pwd,
                                 String cityName, int row, int size, RequestCallBack<String> callBack) {
        // Follows the same optional-user pattern as getParks: the User is attached only if
        // hasUser, and the city filter, time sort and paging are always sent.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo cityNameFI = new FilterInfo();
        cityNameFI.setField("cityName");
        cityNameFI.setLogic("=");
        cityNameFI.setValue(cityName);
        filterInfoList.add(cityNameFI);

        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo timeSI = new SortInfo();
        timeSI.setField("time");
        timeSI.setSort("DESC");
        sortInfoList.add(timeSI);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow("" + row);
        pageInfo.setSize("" + size);

        MyJson myJson = new MyJson();
        User user = new User();
        if (hasUser) {
            user.setId(userId);
            user.setPwd(pwd);
            myJson.setUser(user);
        }
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        myJson.setPageInfo(pageInfo);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Notice");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 最近一条订单
     */
    public static void getLatelyOrder(HttpClient httpClient, int userId, RequestCallBack<String> callBack) {

        // Page row "1" and size "1" with id sorted descending ask for one record, the order with
        // the highest id for this user.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + userId);
        filterInfoList.add(userIdFI);

        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo idSI = new SortInfo();
        idSI.setField("id");
        idSI.setSort("DESC");
        sortInfoList.add(idSI);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow("1");
        pageInfo.setSize("1");

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        myJson.setPageInfo(pageInfo);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取某个订单列表
     */
    public static void getOrders(HttpClient httpClient, int id, int status, int row, int size,
                                 String startTime, String endTime, RequestCallBack<String> callBack) {

        // The userId filter is always present; status and the time range are each added only under
        // their own condition.
        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo userIdFI = new FilterInfo();
        userIdFI.setField("userId");
        userIdFI.setLogic("=");
        userIdFI.setValue("" + id);
        filterInfoList.add(userIdFI);
        // A status of 0 means no status filter, so all statuses are requested; any other value,
        // such as 3, adds status "=" "3".
        if (status != 0) {
            FilterInfo statusFI = new FilterInfo();
            statusFI.setField("status");
            statusFI.setLogic("=");
            statusFI.setValue("" + status);
            filterInfoList.add(statusFI);
        }

        // Both bounds are needed: TextUtils.isEmpty is true for null or "", so a start time with a
        // null end time adds no time filter at all; when both are set, the operators sent are the
        // strict ">" and "<".
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            FilterInfo orderTimeFirst = new FilterInfo();
            orderTimeFirst.setField("orderTime");
            orderTimeFirst.setLogic(">");
            orderTimeFirst.setValue(startTime);
            filterInfoList.add(orderTimeFirst);

            FilterInfo orderTimeEnd = new FilterInfo();
            orderTimeEnd.setField("orderTime");
            orderTimeEnd.setLogic("<");
            orderTimeEnd.setValue(endTime);
            filterInfoList.add(orderTimeEnd);
        }

        // Sorted by orderTime descending, newest first, the same field the time filters use.
        List<SortInfo> sortInfoList = new ArrayList<SortInfo>();
        SortInfo timeSI = new SortInfo();
        timeSI.setField("orderTime");
        timeSI.setSort("DESC");
        sortInfoList.add(timeSI);

        PageInfo pageInfo = new PageInfo();
        pageInfo.setRow("" + row);
        pageInfo.setSize("" + size);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        myJson.setSortInfo(sortInfoList);
        myJson.setPageInfo(pageInfo);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取某个订单详情
     */
    public static void getOrderDetail(HttpClient httpClient, int orderId, RequestCallBack<String> callBack) {

        List<FilterInfo> filterInfoList = new ArrayList<FilterInfo>();
        FilterInfo idFI = new FilterInfo();
        idFI.setField("id");
        idFI.setLogic("=");
        idFI.setValue("" + orderId);
        filterInfoList.add(idFI);

        MyJson myJson = new MyJson();
        myJson.setFilterInfo(filterInfoList);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "load");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 订单支付
     */
    public static void payOrder(HttpClient httpClient, int id, String pwd, String payAccount,
                                int payType, int orderId, RequestCallBack<String> callBack) {

        // The caller's id goes in the User part, while the data map's "id" below holds the order
        // id.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        // payType 6 is sent without a payAccount
        if (payType == 6) {
            map.put("payType", 6);
        } else {
            map.put("payAccount", payAccount);
            map.put("payType", payType);
        }
        // Put after the branch so the order id is sent whatever payType is.
        map.put("id", orderId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "pay");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 自助支付领取stater
     */
    public static void selfPay(HttpClient httpClient, int userId, int spacesLogId,
                               int lotId, int spacesId, String carNumber, String optTime, RequestCallBack<String> callBack) {

        // No User part is sent; the data map carries userId, the parking identifiers, carNumber,
        // optTime as given, and type 8 as a number.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userId);
        map.put("spacesLogId", spacesLogId);
        map.put("lotId", lotId);
        map.put("spacesId", spacesId);
        map.put("carNumber", carNumber);
        map.put("optTime", optTime);
        map.put("type", 8);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "update");
        params.put("hdr", "Spaces");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 自助领停车码
     */
    public static void selfPark(HttpClient httpClient, int id, String pwd, String codeText, String carNumber, RequestCallBack<String> callBack) {
        // Shares opt "update" and hdr "Spaces" with selfPay; the data map's type of 9 instead of
        // 8, and the codeText, set this request apart.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 9);
        map.put("carNumber", carNumber);
        map.put("codeText", codeText);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "update");
        params.put("hdr", "Spaces");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 停车后使用抵用劵免单
     */
    public static void useVoucher(HttpClient httpClient, int id, String pwd, int orderId, int payAccount, RequestCallBack<String> callBack) {

        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        // payType is fixed at 4 and payAccount here is an int, whereas payOrder takes payAccount
        // as a String.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", orderId);
        map.put("payAccount", payAccount);
        map.put("payType", 4);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);
        String json = new Gson().toJson(myJson);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // Uses the same opt "pay" and hdr "Orders" as payOrder, so only the data map decides how
        // the order is paid.
        params.put("opt", "pay");
        params.put("hdr", "Orders");
        params.put("_json", json);
        httpClient.sendRequest(1, params, callBack);
    }

    /**
     * 生成订单(月卡下单)
     */
    public static void addGoodsOrders(HttpClient httpClient, int id, String pwd, int goodsId,
                                      int goodsType, int num, RequestCallBack<String> callBack) {
        // goodsId, goodsType and num are sent as numbers with no range check; a num of 0 or below
        // is passed on unchanged.
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("goodsId", goodsId);
        map.put("goodsType", goodsType);
        map.put("num", num);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);

        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "add");
        params.put("hdr", "Goods_Orders");
        params.put("_json", json);
        // The order created here is paid through payGoodsOrders using its id.
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 支付订单(月卡)
     */
    public static void payGoodsOrders(HttpClient httpClient, int id, String pwd, int orderId, RequestCallBack<String> callBack) {
        User user = new User();
        user.setId(id);
        user.setPwd(pwd);

        // Unlike payOrder's payType 6 branch, which leaves payAccount out, this request sends the
        // payAccount key with an empty string.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", orderId);
        //访问类型固定为6
        map.put("payType", 6);
        map.put("payAccount", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);
        MyJson myJson = new MyJson();
        myJson.setUser(user);
        myJson.setData(list);

        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "pay");
        params.put("hdr", "Goods_Orders");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

    /**
     * 获取停车场的月卡剩余数
     */
    public static void getParkingCardRemainNum(HttpClient httpClient, int parkingId, RequestCallBack<String> callBack) {
        // The caller's parkingId is sent under the key "lotId"; no User part or filters are
        // included.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lotId", parkingId);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(map);

        MyJson myJson = new MyJson();
        myJson.setData(list);
        String json = new Gson().toJson(myJson);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("opt", "get");
        params.put("hdr", "ParkingCardRemainNum");
        params.put("_json", json);
        httpClient.sendRequest(0, params, callBack);
    }

}

/*
 * Turns category JSON text into a list of MJCategoryModel, one for each object in a top-level
 * array, reading its name, type, logo and ids fields. Whenever the text is empty, fails to parse,
 * or yields no objects, it returns a fixed built-in list of nine categories instead. MJDataSource
 * relies on this by passing an empty string when it wants the defaults. The default list is built
 * anew on every call.
 */
package com.obrilio.nagrand.mj.datasource;

import android.text.TextUtils;

import com.obrilio.nagrand.mj.model.MJCategoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class for MJDataSource
 * {@link MJDataSource}.
 */
class MJDataSourceHelper {

    private final static String TAG = "MJDataSourceHelper";


    /**
     * Field names read from each category object in the JSON array.
     */
    private interface KEY {
        String NODE_NAME = "name";
        String NODE_TYPE = "type";
        String NODE_LOGO = "logo";
        String NODE_IDS = "ids";
    }

    /**
     * convert json to category model.
     *
     * @param categoryInfo json
     * @return {@link List<MJCategoryModel>}
     */
    public static List<MJCategoryModel> json2CategoryModel(String
                                                                   categoryInfo) {

        // Null or empty text goes straight to the defaults; MJDataSource passes an empty string to
        // ask for them on purpose.
        if (TextUtils.isEmpty(categoryInfo)) {
            return getDefaultCategoryModels();
        }

        final List<MJCategoryModel> categoryModels =
                new ArrayList<MJCategoryModel>();

        try {
            // The text must be a JSON array at the top level; an object or malformed text throws
            // and is handled by the catch below.
            final JSONArray categoryJsonArr = new JSONArray(categoryInfo);

            for (int index = 0; index < categoryJsonArr.length(); index++) {

                // Elements that are not objects, such as numbers or strings, are skipped rather
                // than failing the whole parse.
                final JSONObject categoryObject =
                        categoryJsonArr.optJSONObject(index);

                if (categoryObject == null) {
                    continue;
                }

                final MJCategoryModel mjCategoryModel = new MJCategoryModel();

                // optString gives an empty string for a missing key, so name, type and logo are
                // never left null by this parser.
                mjCategoryModel.setName(categoryObject.optString(KEY.NODE_NAME));

                mjCategoryModel.setType(categoryObject.optString(KEY.NODE_TYPE));

                mjCategoryModel.setLogo(categoryObject.optString(KEY.NODE_LOGO));

                JSONArray idsJsonArr = categoryObject.optJSONArray(KEY.NODE_IDS);

                // Without an ids array, setIds is not called and the model keeps whatever id list
                // it starts with.
                if (idsJsonArr != null) {
                    List<Long> idsList = new ArrayList<Long>();

                    for (int idIndex = 0; idIndex < idsJsonArr.length(); idIndex++) {
                        // optLong gives 0 for an entry that is not a number, so bad ids become 0
                        // instead of aborting.
                        idsList.add(idsJsonArr.optLong(idIndex));
                    }

                    mjCategoryModel.setIds(idsList);
                }

                categoryModels.add(mjCategoryModel);
            }
        } catch (Exception e) {
            // Any exception discards the partly built list and returns the defaults.
            return getDefaultCategoryModels();
        }

        // An array with no usable objects, for example [1, 2], also falls back to the defaults.
        return categoryModels.isEmpty() ?
                getDefaultCategoryModels() : categoryModels;
    }

    /**
     * get default models.
     *
     * @return default models
     */
    private static List<MJCategoryModel> getDefaultCategoryModels() {

        // A fresh list is built on each call, so changes by one caller do not carry over to the
        // next.
        List<MJCategoryModel> categoryModels = new ArrayList<MJCategoryModel>();

        //问讯处
        MJCategoryModel informationModel = new MJCategoryModel();
        informationModel.setName("问讯处");
        // The type strings pf0001 to pf0009 are what getCategoryIdsByType in MJDataSource compares
        // a caller's type against.
        informationModel.setType("pf0001");
        informationModel.setLogo("20d10f49b2dbdeee1f3e88df4601cd3a");
        informationModel.add(23019000L);

        categoryModels.add(informationModel);

        //直梯
        MJCategoryModel elevatorModel = new MJCategoryModel();
        elevatorModel.setName("直梯");
        elevatorModel.setType("pf0002");
        elevatorModel.setLogo("f464f429500155596b4bc4927fc62507");
        elevatorModel.add(24091000L).add(24092000L);

        categoryModels.add(elevatorModel);

        //扶梯
        MJCategoryModel escalatorModel = new MJCategoryModel();
        escalatorModel.setName("扶梯");
        escalatorModel.setType("pf0003");
        escalatorModel.setLogo("e9e302f8f1c53cceef4b7c077c799bf9");
        escalatorModel.add(24093000L).add(24094000L).add(24095000L).add(24096000L);

        categoryModels.add(escalatorModel);

        //ATM
        MJCategoryModel atmModel = new MJCategoryModel();
        atmModel.setName("ATM");
        atmModel.setType("pf0004");
        atmModel.setLogo("7f03fdf46b49e1e94a6bfab8813becc1");
        atmModel.add(24112000L);

        categoryModels.add(atmModel);

        //收银台
        MJCategoryModel cashierModel = new MJCategoryModel();
        cashierModel.setName("收银台");
        cashierModel.setType("pf0005");
        cashierModel.setLogo("8b33d79210e56e058d0110e1bff0b8f1");
        cashierModel.add(23060000L);

        categoryModels.add(cashierModel);

        //卫生间
        MJCategoryModel toiletModel = new MJCategoryModel();
        toiletModel.setName("卫生间");
        toiletModel.setType("pf0006");
        toiletModel.setLogo("62c36c619eb26aaae1f59646eda70f19");
        toiletModel.add(23024000L).add(23025000L).add(23059000L).add(23063000L);

        categoryModels.add(toiletModel);

        //楼梯
        MJCategoryModel stairsModel = new MJCategoryModel();
        stairsModel.setName("楼梯");
        stairsModel.setType("pf0007");
        stairsModel.setLogo("f38fe10e116c548bc7b1e27db9f53b4d");
        stairsModel.add(24097000L).add(24098000L);

        categoryModels.add(stairsModel);

        //出入口
        MJCategoryModel entranceModel = new MJCategoryModel();
        entranceModel.setName("出入口");
        entranceModel.setType("pf0008");
        entranceModel.setLogo("4077c4b29c4322309786b24b0619f3c5");
        entranceModel.add(22006000L).add(23041000L);

        categoryModels.add(entranceModel);

        //服务中心
        MJCategoryModel serviceModel = new MJCategoryModel();
        serviceModel.setName("服务中心");
        serviceModel.setType("pf0009");
        serviceModel.setLogo("4f420c012a4225f9e5c46b282ee75586");
        serviceModel.add(15009000L);

        categoryModels.add(serviceModel);

        return categoryModels;
    }
}

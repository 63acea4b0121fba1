/*
 * Collects a device application for one store. When the base class calls bindClickEvent, it
 * requests the brand and model list, and only a successful response lets initView wire the count
 * buttons, the two spinners and the preview and submit buttons. Store details come from the host
 * activity's intent extras under the KEY_ constants. Preview copies the store and the current
 * spinner choices into the DeviceInfoCaChe singleton and opens the preview screen for a result,
 * then finishes the host activity when that result is OK. Submit posts the store id, model id,
 * brand id and count, and keeps the submit button disabled until a response arrives.
 */
package com.veltanex.alym.ui.yedai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanex.alym.R;
import com.veltanex.alym.model.DeviceInfoCaChe;
import com.veltanex.alym.network.Protocol;
import com.veltanex.alym.network.response.BaseEntity;
import com.veltanex.alym.network.response.BrandModelEntity;
import com.veltanex.alym.tools.UiUtils;
import com.veltanex.alym.ui.BaseHttpFragment;
import com.veltanex.alym.ui.GeneralSubActivity;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请设备号第1步
 * 
 */
public class AddStoreDeviceFragment extends BaseHttpFragment
{
    /**
     * Intent extra keys read in initView; ApplyNewDeviceAdapter puts the same literal strings when
     * it opens this screen.
     */
    public final static String KEY_ID = "equId";
    public final static String KEY_CODE = "code";
    public final static String KEY_NAME = "name";
    public final static String KEY_TEL = "tel";
    public final static String KEY_ADDR = "addr";
    private String storeName; // 客户名称
    private String tel; // 联系方式
    private String address; // 地址
    private String storeCode;
    /**
     * Zero when the KEY_ID extra is absent, since getLongExtra falls back to 0; sent as storeId on
     * submit.
     */
    private long storeId;
    /**
     * Request code used both to launch the preview and to recognise its result in
     * onActivityResult.
     */
    private int REQ_NEW;

    /**
     * The ids are reread from the spinners' current positions before preview and submit, and the
     * names before preview, so the listener-set values are only a first fill.
     */
    private String equBrandId; //设备品牌ID
    private String equModelId; //设备型号ID
    private String equBrandStr; //设备品牌
    private String equModelStr; //设备型号
    private TextView btnAdd;//加号设备个数按钮
    private TextView btnMinus;//减号设备个数按钮
    private TextView deviceCount;//设备个数
    /**
     * Held as a field so requestSubNetwork and the HTTP callbacks can disable and re-enable it; it
     * stays null until initView runs.
     */
    private TextView btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only looks up views here; listeners and spinner data wait for the brand list, so the
        // controls do nothing until initView runs.
        View view = inflater.inflate(R.layout.fragment_add_store_device, null);
        deviceCount = (TextView) view.findViewById(R.id.edt_count);
        btnAdd = (TextView) view.findViewById(R.id.btn_add);
        btnMinus = (TextView) view.findViewById(R.id.btn_minus);
        addBrand = (Spinner) view.findViewById(R.id.add_brand);
        addModel = (Spinner) view.findViewById(R.id.add_model);
        return view;
    }

    @Override
    protected void bindClickEvent()
    {
        super.bindClickEvent();
        // The brand and model list is fetched as soon as click binding happens; initView is then
        // driven by the response in onHttpSuccess.
        requestBrandModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the preview launch uses startActivityForResult here, so an OK result from the
        // preview screen closes this screen's host activity as well.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_NEW)
        {
            getActivity().finish();
        }
    }

    /**
     * Both spinners are assigned in onCreateView; addModel's adapter is replaced each time a brand
     * is picked.
     */
    private Spinner addBrand;
    private Spinner addModel;

    /**
     * Called with the brand list from a successful COMMON_GETMODEL response; if the fragment has
     * no view by then, nothing is wired and the buttons keep no listeners.
     */
    private void initView(final List<BrandModelEntity.Brand> result)
    {
        View view = getView();
        if (view != null)
        {
            TextView btnPreview = (TextView) view.findViewById(R.id.add_btn_preview);
            btnSubmit = (TextView) view.findViewById(R.id.add_btn_submit);

            // Store details come from the host activity's intent, which ApplyNewDeviceAdapter
            // fills when a store row is tapped.
            storeName = getActivity().getIntent().getStringExtra(KEY_NAME);
            tel = getActivity().getIntent().getStringExtra(KEY_TEL);
            address = getActivity().getIntent().getStringExtra(KEY_ADDR);
            storeCode = getActivity().getIntent().getStringExtra(KEY_CODE);
            storeId = getActivity().getIntent().getLongExtra(KEY_ID, 0);
            //设备个数
            btnMinus.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Decrements but never below 0; Integer.parseInt throws if the field holds
                    // non-numeric text.
                    int count = Integer.parseInt(deviceCount.getText().toString());
                    if (count > 0)
                    {
                        count--;
                    }
                    deviceCount.setText(String.valueOf(count));
                }

            });
            btnAdd.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Caps at 500: from 499 a tap gives 500, and from 500 the increment to 501 is
                    // clamped back to 500.
                    int count = Integer.parseInt(deviceCount.getText().toString().trim());
                    count++;
                    if (count >= 500)
                    {
                        count = 500;
                    }
                    deviceCount.setText(String.valueOf(count));
                }
            });
            // These four lists are captured by the listeners below and shared with preview and
            // submit; brands and brandIds stay index-aligned with result, models and modelIds with
            // the current brand's models.
            final List<String> brands = new ArrayList<>();
            final List<String> brandIds = new ArrayList<>();
            final List<String> modelIds = new ArrayList<>();
            final List<String> models = new ArrayList<>();

            // 所有品牌，以及第一个品牌的型号
            for (int i = 0; i < result.size(); i++)
            {
                brands.add(result.get(i).name);
                brandIds.add(result.get(i).id + "");
                if (i == 0)
                {
                    for (BrandModelEntity.Brand.Model model : result.get(i).model)
                    {
                        models.add(model.name);
                        modelIds.add(model.id + "");
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, brands);
            addBrand.setAdapter(adapter);

            ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, models);
            addModel.setAdapter(adapter1);

            // Rebuilds the shared model lists in place for the chosen brand and records its id and
            // name.
            addBrand.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Picking brand 2 with models A and B clears the shared lists, refills them as
                    // [A, B] plus their ids, then installs a new adapter, so the model spinner
                    // shows only that brand's models.
                    equBrandId=result.get(position).id+"";
                    equBrandStr=result.get(position).name;
                    modelIds.clear();
                    models.clear();

                    // The loop only matches i == position, so it has the same effect as reading
                    // result.get(position).model directly.
                    for (int i = 0; i<result.size(); i++)
                    {

                        if (i == position)
                        {
                            for (BrandModelEntity.Brand.Model model : result.get(position).model)
                            {
                                models.add(model.name);
                                modelIds.add(model.id + "");
                            }
                        }
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_list_item_1, models);
                    // A new adapter is set rather than notifying the old one; it wraps the same
                    // list objects either way.
                    addModel.setAdapter(adapter1);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            addModel.setOnItemSelectedListener(new OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Reads from the shared lists, which hold the models of the brand chosen last,
                    // so position indexes the current brand's models.
                    equModelId=modelIds.get(position);
                    equModelStr=models.get(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            btnPreview.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String count = deviceCount.getText().toString().trim();
                    // equBrandStr and equModelStr are set only by the selection listeners. They
                    // stay empty until both spinners have reported a selection, and keep their
                    // values when a brand without models leaves no model selected.
                    if (TextUtils.isEmpty(count) || TextUtils.isEmpty(equBrandStr)
                                || TextUtils.isEmpty(equModelStr)
                                || addModel.getSelectedItemId() == AdapterView.INVALID_ROW_ID)
                    {
                        UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_alert), Style.ALERT);
                    }
                    else
                    {
                        if (Integer.parseInt(count) == 0)
                        {
                            UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_count_alert), Style.ALERT);
                        }
                        else
                        {
                            // Everything the preview screen needs goes into the singleton cache;
                            // only the title, the fragment class and the mode value travel in the
                            // intent.
                            DeviceInfoCaChe cache = DeviceInfoCaChe.getInstance();
                            cache.setId(storeId);
                            cache.setCode(storeCode);
                            cache.setName(storeName);
                            cache.setAddress(address);
                            cache.setTel(tel);
                            // ArrayAdapter reports an item's position as its id, so
                            // getSelectedItemId serves as an index into the parallel lists; brand
                            // position 1 and model position 0 read brands[1], models[0],
                            // modelIds[0] and brandIds[1].
                            equBrandStr = brands.get((int)addBrand.getSelectedItemId());
                            cache.setBrand(equBrandStr);

                            equModelStr = models.get((int)addModel.getSelectedItemId());
                            cache.setModel(equModelStr);
                            
                            equModelId = modelIds.get((int)addModel.getSelectedItemId());
                            equBrandId = brandIds.get((int)addBrand.getSelectedItemId());
                            
                            cache.setModelId(equModelId);
                            cache.setBrandId(equBrandId);

                            // Stored as the trimmed text, which has already been checked to parse
                            // to a value other than 0.
                            cache.setCount(count);
                            Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                            intent.putExtra("key_title", getString(R.string.title_preview));
                            intent.putExtra("key_class", PreviewDeviceFragment.class.getName());
                            intent.putExtra("value", "add");
                            // Started for a result under REQ_NEW so onActivityResult can close
                            // this screen when the preview returns OK.
                            startActivityForResult(intent, REQ_NEW);
                        }
                    }
                }
            });
            btnSubmit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reread the ids from the current spinner positions before submitting, with
                    // the same position-as-index rule as preview. Without a selected model (no
                    // brands, or a brand without models) the same notice as preview shows.
                    if (addModel.getSelectedItemId() == AdapterView.INVALID_ROW_ID)
                    {
                        UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_alert), Style.ALERT);
                        return;
                    }
                    equModelId = modelIds.get((int)addModel.getSelectedItemId());
                    equBrandId = brandIds.get((int)addBrand.getSelectedItemId());
                    requestSubNetwork();
                }
            });
        }
    }

    private void requestSubNetwork()
    {
        // A count of 0 is rejected before any request; other counts are sent as the raw field
        // text.
        String count = deviceCount.getText().toString();
        if (Integer.parseInt(count) == 0)
        {
            UiUtils.showCrouton(getActivity(), getString(R.string.ps_device_count_alert), Style.ALERT);
        }
        else
        {
            // The model and brand ids were refreshed from the spinners by the submit click handler
            // just before this call.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("storeId", String.valueOf(storeId));
            params.put("equModel", equModelId);
            params.put("equBrand", equBrandId);
            params.put("amount", count);

            requestHttpPost(Protocol.ProtocolType.YD_APPLY_EQU_NO, params, BaseEntity.class);
            setProgressShown(true);
            // Disabled to block repeat submissions while the request is in flight; onHttpSuccess
            // re-enables it on a failed result and onHttpFailure on a transport failure.
            btnSubmit.setEnabled(false);
        }
    }
    private void requestBrandModel()
    {
     
            // The brand and model request carries no parameters.
            HashMap<String, String> params = new HashMap<String, String>();
            
            requestHttpPost(Protocol.ProtocolType.COMMON_GETMODEL, params, BrandModelEntity.class);
            setProgressShown(true);
        

    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj)
    {
        super.onHttpSuccess(urlType, responseObj);
        // Responses are told apart by the enum constant's name; both branches show the server
        // message, or a generic network error text when it is empty.
        if (urlType.name().equals("YD_APPLY_EQU_NO"))
        {
            BaseEntity temp = (BaseEntity) responseObj;
            if (temp.success == 1)
            {
                UiUtils.showCrouton(getActivity(), temp.message, Style.CONFIRM);
                // On success the button stays disabled and the screen closes once the confirmation
                // notice has shown.
                finishAfterCrouton();
            }
            else
            {
                btnSubmit.setEnabled(true);
                String msg = temp.message;
                if (TextUtils.isEmpty(msg))
                {
                    msg = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
            }
        }else if(urlType.name().equals("COMMON_GETMODEL")){
            
            BrandModelEntity temp = (BrandModelEntity) responseObj;
            if (temp.success == 1)
            {
                // The controls are wired only here, so a failed brand request leaves the spinners
                // empty and the buttons without listeners.
                initView(temp.result);
            }
            else
            {
                String msg = temp.message;
                if (TextUtils.isEmpty(msg))
                {
                    msg = getString(R.string.common_network_error);
                }
                UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
            }
        }
    }

    @Override
    protected void onHttpFailure(String url, String params)
    {
        super.onHttpFailure(url, params);
        // 品牌型号请求失败时提交按钮尚未初始化
        if (btnSubmit != null)
        {
            btnSubmit.setEnabled(true);
        }
    }
}

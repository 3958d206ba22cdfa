// Stand-in for the platform: the view of a form or list as plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    <T> T getService(Class<T> type);

    String getEntityId();

    String getPageId();

    IPageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    OperationStatus getStatus();

    void setStatus(OperationStatus status);

    void setFormTitle(LocaleString title);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> config);

    void cacheFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes types,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    OperationResult invokeOperation(String operateKey);

    void sendFormAction(IFormView view);
}

package cn.belvitia.model.action;

/**
 * 模型层回调接口
 */
public interface MyListener {

    interface BaseListener {
        void onSuccess();

        void onError();
    }

    /**
     * Hands the object that was read to the caller.
     */
    interface ReadObjectListener {
        void onSuccess(Object obj);

        void onError();
    }

    /**
     * cStatus: -1 database error, 0 no user, 1 enrolled, 2 no enrolment method, 3 can enrol.
     */
    interface ReadCStatusListener {
        void onReturn(Integer cStatus);
    }
}

package com.project.sosee.module.me.model;

/**
 * Answer of Login.GetCancelCondition: can_cancel "1" allows cancelling the account, "0" does not.
 */
public class CancelConditionEntity {

    public String can_cancel;
}

package com.project.sosee.module.main.model;

import com.project.sosee.base.HttpResponseData;

/**
 * Body of Login.GetCode and Login.GetForgetCode; the session cookie comes in the answer's headers.
 */
public class VerificationCodeModel extends HttpResponseData<Object> {
}

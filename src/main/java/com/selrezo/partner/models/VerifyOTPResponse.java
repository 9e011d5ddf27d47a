package com.selrezo.partner.models;

/**
 * The OTP validate reply. It carries only the shared message and status fields.
 */
public class VerifyOTPResponse extends Response {
}

package services.singularity.securepass.retrofit.model;

/**
 * Same payload as a password login.
 */
public class LoginWithOTPResponse extends LoginResponse {
}

package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *
 *
 *
 *     delegate interface for run handler operations
 */
public interface DRMHandlerOperationDelegate {
    // for initalize operation
    boolean initialize(final DRMHandlerRequest request,
                       final DRMHandlerResponse response);

    // for acquire license
    boolean acquireLicense(final DRMHandlerRequest request,
                           final DRMHandlerResponse response);
   
}

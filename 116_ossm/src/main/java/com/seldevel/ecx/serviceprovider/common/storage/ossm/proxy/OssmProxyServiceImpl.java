/*
 * Manages proxies attached to "sp" storage servers. It registers each proxy with the storage
 * server's proxy API and stores a row through OssmProxyDAO. It then installs or upgrades a
 * downloaded bundle on the proxy host over SSH, and it can unregister the proxy again. A scheduled
 * task passes every VADP to registerVadpProxy, which either reconciles an existing row with the
 * storage server's view or suspends the VADP, registers it and resumes it. The row's status moves
 * from CREATED to INSTALLING, then to INSTALLED or FAILED, through updateProxyStatus. The
 * registrationInProgress flag makes a scheduled run skip while registerVadpProxy is active.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.OssmStorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.OssmStorageUtil;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.AssignmentClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Proxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.ProxyClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.SystemClient;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmProxyLogDownloadException;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.exception.OssmProxyRegistrationException;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.service.VadpService;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.OssmProxyDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.persistence.dto.OssmProxyDTO;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.util.FileSystemUtils;

/**
 * Service for registering, installing, upgrading and unregistering OSSM proxies
 *
 * @see OssmProxyService
 */
@EnableScheduling
@SuppressWarnings("Duplicates")
public class OssmProxyServiceImpl implements OssmProxyService {

	private static final Logger logger = LoggerFactory.getLogger(OssmProxyServiceImpl.class);

	/**
	 * Set to true on entry to registerVadpProxy and back to false in its finally block;
	 * autoRegisterVadps reads it to skip a whole pass rather than wait on the synchronized method.
	 */
	public boolean registrationInProgress;

	@Autowired
	private OssmProxyDAO dao;

	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private IdentityUserDAO userDao;

	@Autowired
	private VadpService vadpService;

	/**
	 * fixedDelay counts 300000 ms (five minutes) from the end of the previous run, so passes never
	 * overlap. Each VADP has its own try block, so one failed registration does not stop the rest
	 * of the list.
	 */
	@Scheduled(fixedDelay = 300000)
	public void autoRegisterVadps() {
		try {
			if (registrationInProgress) {
				logger.info("Skipping OSSM proxy autoregistration, other registration in progress");
				return;
			}
			List<Vadp> registeredVadps = vadpService.findAll();
			for (Vadp vadp : registeredVadps) {
				try {
					registerVadpProxy(vadp);
				} catch (Exception e) {
					logger.info("Error", e);
				}
			}
		} catch (Exception e) {
			logger.info("Error", e);
		}
	}


	@Override
	public void clearExistingProxyVolumeAssignments() {
		try {
			List<StorageServer> servers = storageSessionFactory.getStorageSession().getServersByStorageType("sp");
			for (StorageServer server : servers) {
				try {
					StorageVolume[] volumes = server.getVolumes(null);
					for (StorageVolume volume : volumes) {
						try {
							PluginStorageCatalogVolume catVol = volume.getCatalogObject();
							// A volume without a catalog object counts as not instant-access and
							// is detached too.
							if (catVol == null || !catVol.isInstantAccessVol()) {
								try {
									// The NFS unmount and the proxy removal each have their own
									// empty catch, so removal is still tried when the unmount
									// fails.
									StorageVolumeMounter mounter = volume.getVolumeMounter(volume, "nfs");
									mounter.unmountForStorageProxy();
								} catch (Exception e) {
								}
								try {
									volume.removeStorageProxy();
								} catch (Exception e) {
								}
							}
						} catch (Exception e) {
							logger.info("Error", e);
						}
					}
				} catch (Exception e) {
					logger.info("Error", e);
				}
			}
		} catch (Exception e) {
			logger.info("Error", e);
		}
	}

	/**
	 * Registers a proxy off an existing vadp, synchronizes the status if the proxy is already installed
	 * @param vadp
	 * @return
	 */
	@Override
	public synchronized OssmProxy registerVadpProxy(Vadp vadp) {
		try {
			registrationInProgress = true;
			String vadpId = String.valueOf(vadp.getId());
			String siteId = String.valueOf(vadp.getSiteId());

			List<StorageServer> spStoragesOnSite = storageSessionFactory.
					getStorageSession().getServersByStorageTypeAndSiteId("sp", siteId);
			if (spStoragesOnSite.size() < 1) {
				logger.info("No SP storage found on site " + siteId);
				return null;
			}
			logger.info("***Checking OSSM proxy registration for VADP " + vadpId);
			// For example, a VADP on site 2 whose site has two SP servers gets a request built
			// against the server at index 0 only.
			ProxyRegisterRequest request = generateRegisterRequestForExistingVadp(vadp, spStoragesOnSite.get(0));
			OssmProxyDTO existingProxy = getDtoByVadpId(vadpId);

			if (existingProxy != null) {
				logger.info("OSSM proxy already registered for VADP " + vadpId);
				existingProxy = synchronizeOssmProxyRegistration(request, existingProxy, vadp);
				return new OssmProxy(existingProxy);
			}
			logger.info("Registering OSSM proxy for VADP " + vadpId);
			vadpService.suspend(vadp);
			OssmProxyDTO dto;
			try {
				dto = register(request);
			} finally {
				vadpService.resume(vadp);
			}
			if (dto != null) {
				logger.info("Successfully registered OSSM proxy " + dto.getName());
			}
			return new OssmProxy(dto);
		} catch (Exception e) {
			logger.info("Error registering OSSM proxy", e);
			throw e;
		} finally {
			registrationInProgress = false;
		}
	}

	/**
	 * Compares the stored row field by field with the storage server's proxy and the freshly built
	 * request, copying every difference onto the row. Any difference triggers one dao.update. Any
	 * exception is logged and swallowed, and the row is returned with whatever in-memory changes
	 * were already made, even if they were never saved.
	 */
	private OssmProxyDTO synchronizeOssmProxyRegistration(ProxyRegisterRequest request, OssmProxyDTO existingProxy, Vadp vadp) {
		try {
			boolean updated = false;
			boolean requiresReinstall = false;
			ProxyClient client = getOssmProxyClient(request.getStorageId());
			// Replaces the VADP's current address with the stored one, so getOrRegisterSpProxy
			// matches on the address the proxy was first registered with.
			request.setIpAddr(existingProxy.getIpAddr());

			Proxy spProxy = getOrRegisterSpProxy(client, request);
			if (!existingProxy.getAgentId().equals(spProxy.getId().longValue())) {
				updated = true;
				logger.info("Detected new agent ID for OSSM proxy " + existingProxy.getName());
				existingProxy.setAgentId(spProxy.getId().longValue());
			}
			// A null stored value counts as a change, so the first sync fills in these status
			// fields.
			if (existingProxy.getAgentStatus() == null || !existingProxy.getAgentStatus().equals(spProxy.getStatus())) {
				updated = true;
				logger.info("Detected new agent status for OSSM proxy " + existingProxy.getName());
				existingProxy.setAgentStatus(spProxy.getStatus());
			}
			if (existingProxy.getOfflineMa() == null || !existingProxy.getOfflineMa().equals(spProxy.isOfflineMa())) {
				updated = true;
				logger.info("Detected new offlineMa for OSSM proxy " + existingProxy.getName());
				existingProxy.setOfflineMa(spProxy.isOfflineMa());
			}
			if (existingProxy.getOutofSyncMa() == null || !existingProxy.getOutofSyncMa().equals(spProxy.isOutOfSync())) {
				updated = true;
				logger.info("Detected new outofsync for OSSM proxy " + existingProxy.getName());
				existingProxy.setOutofSyncMa(spProxy.isOutOfSync());
			}
			if (!existingProxy.getIdentityId().equals(request.getIdentityId())) {
				updated = true;
				logger.info("Detected new identity ID for OSSM proxy " + existingProxy.getName());
				existingProxy.setIdentityId(request.getIdentityId());
			}
			if (!existingProxy.getStorageId().equals(request.getStorageId())) {
				updated = true;
				logger.info("Detected new storage ID for OSSM proxy " + existingProxy.getName());
				existingProxy.setStorageId(request.getStorageId());
				// Only a storage change forces a reinstall, since the bundle is downloaded from
				// that specific storage server.
				requiresReinstall = true;
			}
			if (!existingProxy.getSiteId().equals(request.getSiteId())) {
				updated = true;
				logger.info("Detected new site ID for OSSM proxy " + existingProxy.getName());
				existingProxy.setSiteId(request.getSiteId());
			}
			// Key type is copied along with key and fingerprint but is not itself compared.
			if (!existingProxy.getKey().equals(request.getKey()) || !existingProxy.getKeyFingerprint().equals(request.getKeyFingerprint())) {
				updated = true;
				logger.info("Detected new key/fingerprint for OSSM proxy " + existingProxy.getName());
				existingProxy.setKey(request.getKey());
				existingProxy.setKeyFingerprint(request.getKeyFingerprint());
				existingProxy.setKeyType(request.getKeyType());
			}
			if (updated) {
				logger.info("Updating OSSM proxy");
				dao.update(existingProxy);
				if (requiresReinstall) {
					vadpService.suspend(vadp);
					try {
						// Runs with the VADP suspended; the row was already updated above, so a
						// failed reinstall leaves the new storage ID saved with status FAILED.
						installProxyBundle(request, client, spProxy, existingProxy.getId());
					} finally {
						vadpService.resume(vadp);
					}
				}
			} else {
				logger.info("No changes detected for OSSM proxy " + existingProxy.getName());
			}
		} catch (Exception e) {
			logger.info("Error syncing ossm proxy regs", e);
		}
		return existingProxy;
	}

	@Override
	public List<OssmProxy> getAll() {
		List<OssmProxy> proxies = new ArrayList<>();
		// Each row is wrapped on its own; a row whose OssmProxy construction throws is logged and
		// left out, so the result can be shorter than the table.
		List<OssmProxyDTO> dtos = dao.listAll().stream().collect(Collectors.toList());
		for (OssmProxyDTO dto : dtos) {
			try {
				proxies.add(new OssmProxy(dto));
			} catch (Exception e) {
				logger.info("error getting ossm proxy", e);
			}
		}
		return proxies;
	}

	@Override
	public OssmProxy getById(Long id) {
		OssmProxyDTO dto = dao.read(id);
		if (dto == null) {
			return null;
		}
		return new OssmProxy(dto);
	}

	@Override
	public OssmProxy getByVadpId(String vadpId) {
		// Linear scan of every row; the first whose VADP proxy ID matches wins.
		OssmProxyDTO dto = dao.listAll().stream().filter(p -> p.getVadpProxyId().equals(vadpId)).findFirst().orElse(null);
		if (dto == null) {
			return null;
		}
		return new OssmProxy(dto);
	}


	// This method is  for internal use and exposes the dto
	private OssmProxyDTO getDtoByVadpId(String vadpId) {
		// Same scan as getByVadpId but returns the mutable DTO, which
		// synchronizeOssmProxyRegistration edits and saves.
		OssmProxyDTO proxy =  dao.listAll().stream().filter(p -> p.getVadpProxyId().equals(vadpId)).findFirst().orElse(null);
		return proxy;
	}

	/**
	 * register calls the rest api related to mounts/storages/proxies
	 * @param request data needed for registration (mostly VADP related)
	 * @return Dto of the persisted entity
	 */
	private OssmProxyDTO register(ProxyRegisterRequest request) {
		// Order matters: the storage-side proxy is obtained, reused or newly registered, before
		// the row is created, so the row can carry its agent ID. The row exists before
		// installation, so a failed install leaves it in place with status FAILED. Every failure
		// is rewrapped as OssmProxyRegistrationException.
		try {
			ProxyClient client = getOssmProxyClient(request.getStorageId());

			// Work with storage api
			Proxy spProxy = getOrRegisterSpProxy(client, request);
			OssmProxyDTO proxyDto = generateNewDto(request, spProxy);
			Long newDtoId = dao.create(proxyDto);
			updateProxyStatus(newDtoId, "CREATED");

			// SSH the bundle
			installProxyBundle(request, client, spProxy, newDtoId);
			// Re-read because installProxyBundle changed the status through separate reads,
			// leaving proxyDto stale.
			return dao.read(newDtoId);
		} catch (Exception e) {
			logger.info("Error", e);
			throw new OssmProxyRegistrationException("Failed to register OSSM proxy: " + e.getMessage(), e);
		}
	}

	@Override
	public OssmProxy update(Long id, ProxyUpdateRequest request) {
		OssmProxyDTO dto = dao.read(id);
		if (request.getIdentityId() != null) {
			dto.setIdentityId(request.getIdentityId());
		}
		if (request.getIpAddr() != null) {
			dto.setIpAddr(request.getIpAddr());
		}
		if (request.getKey() != null) {
			dto.setKey(request.getKey());
			dto.setKeyFingerprint(request.getKeyFingerprint());
			dto.setKeyType(request.getKeyType());
		}
		if (request.getName() != null) {
			dto.setName(request.getName());
		}
		if (request.getPort() != null) {
			dto.setPort(request.getPort());
		}
		dao.update(dto);
		return new OssmProxy(dto);
	}

	@Override
	public OssmProxy registerStandalone(ProxyRegisterRequest request) {
		OssmProxyDTO dto = register(request);
		return new OssmProxy(dto);
	}

	/**
	 * installProxyBundle does the following:
	 *
	 * downloads the proxy bundle from the storage server via the rest api into tmp,
	 * connects via ssh, delivers the bundle to the proxy, untars it and runs its run.sh
	 *
	 */
	private void installProxyBundle(ProxyRegisterRequest request, ProxyClient client, Proxy spProxy, Long proxyId) {
		// A random UUID prefixes the local temp file name so concurrent installs never share a
		// file; the finally block deletes it on success and on failure.
		String fileId = UUID.randomUUID().toString();
		try {
			updateProxyStatus(proxyId, "INSTALLING");

			String filepath = "/ossm/";
			// On Linux this yields "/ossm//bundle.tar.gz"; the doubled slash resolves to the same
			// path.
			String fullFilepath = filepath +  File.separator + "bundle.tar.gz";

			// connect ssh
			RemoteExecutorConnectParams connectParams = generateConnectParamsFromRegisterRequest(request);
			// The SSH session is opened before the download, so credential problems, including the
			// root-user check, surface before any bundle is fetched.
			RemoteExecutor executor = getRemoteExecutor(connectParams);

			// download installer from spp server, push to proxy
			client.downloadProxyBundle(String.valueOf(spProxy.getId()), connectParams.getUser(),
					request.getStorageHostAddress(), "/tmp/" + fileId + "bundle.tar.gz");

			// ensure the directory is present as root
			executor.exec(String.format("sudo mkdir -p -m755 %s", filepath), Paths.get(filepath));
			// change owner to current user
			executor.exec("sudo chown -R $(id -u -n):$(id -g -n) /ossm/", Paths.get(filepath));

			// The chown above lets the non-root SSH user write the bundle into /ossm/.
			executor.deliverFile("/tmp", fileId + "bundle.tar.gz", filepath, "bundle.tar.gz");

			// untar
			executor.exec(String.format("tar -xf %s -C %s", fullFilepath, filepath), Paths.get(filepath));
			// A non-zero exit of run.sh is turned into an exception, which the catch below catches
			// itself, marking the row FAILED and wrapping the message a second time.
			long statusCode = executor.exec(String.format("cd /ossm/;./run.sh", filepath), Paths.get(filepath));
			if (statusCode != 0) {
				logger.info("Ossm proxy install failed");
				throw new OssmProxyRegistrationException("Bundle install error, install script non 0 exit");
			}
			updateProxyStatus(proxyId, "INSTALLED");
		} catch (Exception e) {
			logger.info("OSSM proxy install error", e);
			updateProxyStatus(proxyId, "FAILED");
			throw new OssmProxyRegistrationException("Bundle install error: " + e.getMessage(), e);
		} finally {
			File tempBundle = new File("/tmp/" + fileId + "bundle.tar.gz");
			tempBundle.delete();
		}
	}

	/**
	 * Same steps as installProxyBundle, except that the connection comes from the stored proxy,
	 * the storage host is looked up from the proxy's storage ID, and the upgrade bundle endpoint
	 * is used.
	 */
	private void upgradeProxyBundle(OssmProxy proxy, ProxyClient client, Proxy spProxy) {
		String fileId = UUID.randomUUID().toString();
		try {
			updateProxyStatus(proxy.getId(), "INSTALLING");
			String filepath = "/ossm/";
			String fullFilepath = filepath +  File.separator + "bundle.tar.gz";

			// connect ssh
			RemoteExecutorConnectParams connectParams = generateConnectParamsFromProxy(proxy);
			String storageHost = getStorageServer(proxy.getStorageId()).getHostAddress();
			RemoteExecutor executor = getRemoteExecutor(connectParams);

			// download installer from spp server, push to proxy
			client.downloadUpgradeProxyBundle(String.valueOf(spProxy.getId()), connectParams.getUser(),
					storageHost, "/tmp/" + fileId + "bundle.tar.gz");

			// ensure the directory is present as root
			executor.exec(String.format("sudo mkdir -p -m755 %s", filepath), Paths.get(filepath));
			// change owner to current user
			executor.exec("sudo chown -R $(id -u -n):$(id -g -n) /ossm/", Paths.get(filepath));

			executor.deliverFile("/tmp", fileId + "bundle.tar.gz", filepath, "bundle.tar.gz");

			// untar
			executor.exec(String.format("tar -xf %s -C %s", fullFilepath, filepath), Paths.get(filepath));

			// run upgrade
			long statusCode = executor.exec(String.format("cd /ossm/;./run.sh", filepath), Paths.get(filepath));
			if (statusCode != 0) {
				logger.info("Ossm proxy upgrade failed");
				throw new OssmProxyRegistrationException("Bundle upgrade error, install script non 0 exit");
			}
			updateProxyStatus(proxy.getId(), "INSTALLED");
		} catch (Exception e) {
			logger.info("OSSM proxy upgrade error", e);
			updateProxyStatus(proxy.getId(), "FAILED");
			throw new OssmProxyRegistrationException("Bundle install error: " + e.getMessage(), e);
		} finally {
			File tempBundle = new File("/tmp/" + fileId + "bundle.tar.gz");
			tempBundle.delete();
		}
	}

	@Override
	public void unregister(String id) {
		// Deletes assignments first, logging and continuing on error, then unregisters on the
		// storage server. The row is deleted only if that succeeds; any other failure is only
		// logged.
		try {
			OssmProxyDTO proxy = dao.read(id);
			ProxyClient client = getOssmProxyClient(proxy.getStorageId());
			// If any vdisks are assigned we need to remove first
			try {
				AssignmentClient ac = getAssignmentClient(proxy.getStorageId());
				ac.deleteAssignmentForProxy(String.valueOf(proxy.getAgentId()));
			} catch (Exception e) {
				logger.info("Error", e);
			}
			client.unregisterProxy(String.valueOf(proxy.getAgentId()));
			dao.delete(id);
		} catch (Exception e) {
			logger.info("Error", e);
		}
	}

	@Override
	public void unregisterVadp(Vadp vadp) {
		// Deletes the row first and then cleans up the storage side. A VADP with no proxy makes
		// getByVadpId return null, so the call ends in the outer catch and is only logged.
		try {
			OssmProxy proxy = getByVadpId(String.valueOf(vadp.getId()));
			dao.delete(proxy.getId());
			// If any vdisks are assigned we need to remove first
			try {
				AssignmentClient ac = getAssignmentClient(proxy.getStorageId());
				ac.deleteAssignmentForProxy(String.valueOf(proxy.getAgentId()));
			} catch (Exception e) {
				logger.info("Error", e);
			}
			ProxyClient client = getOssmProxyClient(proxy.getStorageId());
			client.unregisterProxy(String.valueOf(proxy.getAgentId()));
		} catch (Exception e) {
			logger.info("Error", e);
		}
	}

	@Override
	public File downloadLogsForProxy(OssmProxy proxy, String destinationPath) {
		// Each call gets its own temp directory, removed recursively in the finally even on
		// success. The collector therefore has to write the returned file under destinationPath,
		// named from "OSSM_" plus the proxy name.
		String tmpDir = "/tmp/" + UUID.randomUUID().toString();
		try {
			new File(tmpDir).mkdirs();
			String zipFile = destinationPath + File.separator + "OSSM_" + proxy.getName();
			RemoteExecutorConnectParams params = generateConnectParamsFromProxy(proxy);
			RemoteExecutor executor = getRemoteExecutor(params);
			return OssmProxyLogCollector.collectLogs(executor, zipFile, tmpDir);
		} catch (Exception e) {
			throw new OssmProxyLogDownloadException("Failed to download logs", e);
		} finally {
			FileSystemUtils.deleteRecursively(new File(tmpDir));
		}
	}

	@Override
	public OssmProxy updateVadpProxy(Vadp vadp) {
		// Re-running registration reconciles an existing row, so updating is the same operation.
		return registerVadpProxy(vadp);
	}

	@Override
	public void upgradeOssmProxies() {
		List<OssmProxy> proxies = getAll();
		for (OssmProxy proxy : proxies) {
			try {
				String storageId = proxy.getStorageId();
				Long agentId = proxy.getAgentId();

				// Get http client for spa api
				ProxyClient proxyClient = getOssmProxyClient(storageId);

				// Get system to get version
				SystemClient systemClient = getSystemClient(storageId);

				// Compare proxy version with system version
				Proxy oProxy = proxyClient.getProxyById(agentId);
				com.seldevel.ecx.serviceprovider.common.storage.ossm.client.System system = systemClient.getSystem();
				if (proxyNeedsUpgrade(oProxy, system)) {
					logger.info("Upgrading proxy bundle for: " + oProxy.getName());
					upgradeProxyBundle(proxy, proxyClient, oProxy);
				}
			} catch (Exception e) {
				logger.info("Error upgrade OSSM proxy " + proxy.getName(), e);
			}
		}
	}

	@Override
	public Vadp getVadpProxy(Long vadpId) {
		Optional<Vadp> vadp = vadpService.findById(vadpId);
		return vadp.orElse(null);
	}

	/**
	 * Takes the text after "Version: " up to the first ";". For example, "Version: 10.1.5; x"
	 * gives "10.1.5". Any difference, not only an older proxy, means upgrade; a string that does
	 * not parse means no upgrade.
	 */
	private boolean proxyNeedsUpgrade(Proxy proxy,
			com.seldevel.ecx.serviceprovider.common.storage.ossm.client.System system) {
		try {
			String proxyVersion = proxy.getVersion();
			String systemVersion = system.getVersion();
			String pv = proxyVersion.split("Version: ")[1].split(";")[0];
			String sv = systemVersion.split("Version: ")[1].split(";")[0];
			logger.info(proxy.getName() + " Proxy version: " + pv + " System version " + sv);
			if (sv.equals(pv)) {
				return false;
			}
			return true;
		} catch (Exception e) {
			logger.info("Error checking proxy version for upgrade", e);
		}
		return false;
	}

	/**
	 * The cast throws ClassCastException if the storage ID resolves to a server that is not an
	 * OssmStorageServer; the two helpers below share this rule.
	 */
	private ProxyClient getOssmProxyClient(String storageId) {
		StorageServer server = getStorageServer(storageId);
		OssmStorageServer ossmServer = (OssmStorageServer) server;
		return ossmServer.clientFactory().proxyClient();
	}

	private AssignmentClient getAssignmentClient(String storageId) {
		StorageServer server = getStorageServer(storageId);
		OssmStorageServer ossmServer = (OssmStorageServer) server;
		return ossmServer.clientFactory().assignmentClient();
	}

	private SystemClient getSystemClient(String storageId) {
		StorageServer server = getStorageServer(storageId);
		OssmStorageServer ossmServer = (OssmStorageServer) server;
		return ossmServer.clientFactory().systemClient();
	}

	private StorageServer getStorageServer(String id) {
		// Uses the first server returned for the ID; an empty list throws
		// IndexOutOfBoundsException.
		return storageSessionFactory.getStorageSession().getStorageServers(id).get(0);
	}

	/**
	 * Read-modify-write of the status alone; a null read throws here, inside the caller's try.
	 */
	private OssmProxyDTO updateProxyStatus(Long id, String status) {
		OssmProxyDTO dto = dao.read(id);
		dto.setStatus(status);
		dao.update(dto);
		return dto;
	}

	private Proxy getOrRegisterSpProxy(ProxyClient client, ProxyRegisterRequest request) {
		// Reuse an existing SP proxy with the same address, otherwise register a new one
		try {
			List<Proxy> existingProxies = client.getProxies();
			for (Proxy existingProxy : existingProxies) {
				// Pick first returned for now
				if (existingProxy.getAddr().equals(request.getIpAddr()[0])) {
					return existingProxy;
				}
			}
		} catch (Exception e) {
			logger.info("Failed to get existing SP proxies", e);
		}
		return client.registerProxy(request.getName(), request.getIpAddr()[0], request.getPort());
	}

	/**
	 * Get remote executor for ossm based on connect params
	 * This is for linux proxies!
	 */
	private RemoteExecutor getRemoteExecutor(RemoteExecutorConnectParams params) {
		// Both the decrypted password and the host key details are passed, and the session is
		// opened here, so callers get a connected executor.
		RemoteExecutor re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("GUEST_HOST", params.getIpAddr());
		paramsMap.put("GUEST_PASSWORD", params.getPassword());
		paramsMap.put("GUEST_USER", params.getUser());
		paramsMap.put("FETCH_LOG_FILE", "true");
		paramsMap.put("GUEST_PUB_KEY_TYPE", params.getKeyType());
		paramsMap.put("GUEST_PUB_KEY_FINGERPRINT", params.getKeyFingerprint());
		paramsMap.put("GUEST_PUB_KEY", params.getKey());
		re.createSessionNoApps(paramsMap);
		return re;
	}

	private RemoteExecutorConnectParams generateConnectParamsFromRegisterRequest(ProxyRegisterRequest request) {
		RemoteExecutorConnectParams params = new RemoteExecutorConnectParams();
		IdentityUserDTO identity = userDao.read(request.getIdentityId());

		// The root check exists only on this register-request path; connections built from a
		// stored proxy, for upgrades and logs, skip it.
		if (identity.getUsername().equals("root")) {
			throw new OssmProxyRegistrationException("User cannot be root.");
		}

		// Only the first address of the request is used for SSH.
		params.setIpAddr(request.getIpAddr()[0]);
		params.setUser(identity.getUsername());
		params.setPassword(getCleartextPassword(identity));
		params.setKey(request.getKey());
		params.setKeyFingerprint(request.getKeyFingerprint());
		params.setKeyType(request.getKeyType());
		return params;
	}

	private RemoteExecutorConnectParams generateConnectParamsFromProxy(OssmProxy proxy) {
		RemoteExecutorConnectParams params = new RemoteExecutorConnectParams();
		IdentityUserDTO identity = userDao.read(proxy.getIdentityId());
		params.setIpAddr(proxy.getIpAddr()[0]);
		params.setUser(identity.getUsername());
		params.setPassword(getCleartextPassword(identity));
		params.setKey(proxy.getKey());
		params.setKeyFingerprint(proxy.getKeyFingerprint());
		params.setKeyType(proxy.getKeyType());
		return params;
	}

	private String getCleartextPassword(IdentityUserDTO identity) {
		// The identity's stored properties supply what PasswordUtils needs to decrypt the stored
		// password.
		ResourceProperties resourceProperties = ResourceProperties.deserializeFromJSONString(identity.getProperties());
		return PasswordUtils.decryptPassword(identity.getPassword(), resourceProperties);
	}

	private OssmProxyDTO generateNewDto(ProxyRegisterRequest request, Proxy spProxy) {
		// Status is left unset here; register sets it to CREATED right after dao.create returns
		// the new ID.
		OssmProxyDTO proxyDto = new OssmProxyDTO();
		proxyDto.setAgentId(spProxy.getId().longValue());
		proxyDto.setAgentStatus(spProxy.getStatus());
		proxyDto.setOfflineMa(spProxy.isOfflineMa());
		proxyDto.setOutofSyncMa(spProxy.isOutOfSync());
		proxyDto.setIdentityId(request.getIdentityId());
		proxyDto.setStorageId(request.getStorageId());
		proxyDto.setVadpProxyId(request.getVadpProxyId());
		proxyDto.setIpAddr(request.getIpAddr());
		proxyDto.setPort(request.getPort());
		proxyDto.setName(request.getName());
		proxyDto.setKey(request.getKey());
		proxyDto.setKeyFingerprint(request.getKeyFingerprint());
		proxyDto.setKeyType(request.getKeyType());
		proxyDto.setSiteId(request.getSiteId());
		return proxyDto;
	}

	private ProxyRegisterRequest generateRegisterRequestForExistingVadp(Vadp vadp, StorageServer storageServer) {
		ProxyRegisterRequest request = new ProxyRegisterRequest();
		request.setIdentityId(vadp.getIdentityId());
		// A VADP contributes one address, so the array always holds a single element.
		request.setIpAddr(new String[] {vadp.getIpAddr()});
		request.setName(vadp.getDisplayName());
		request.setStorageId(storageServer.getStorageId());
		request.setVadpProxyId(String.valueOf(vadp.getId()));
		request.setSiteId(String.valueOf(vadp.getSiteId()));
		request.setKey(vadp.getKey());
		request.setKeyType(vadp.getKeyType());
		request.setKeyFingerprint(vadp.getKeyFingerprint());
		request.setStorageHostAddress(storageServer.getStorage().getHostAddress());
		// Every VADP-derived request uses this fixed port.
		request.setPort("3337");
		return request;
	}

	@Override
	public ProxyAssignabilityStatus checkProxyAssignability(String proxyId, String volumeId) {
		OssmProxy proxy = getById(Long.valueOf(proxyId));
		String nativeVolId = OssmStorageUtil.getId(volumeId);
		ProxyClient pclient = getOssmProxyClient(proxy.getStorageId());
		AssignmentClient aclient = getAssignmentClient(proxy.getStorageId());
		Proxy spProxy = pclient.getProxyById(proxy.getAgentId());

		if (spProxy.isOfflineMa()) {
			return new ProxyAssignabilityStatus(false, "Mount agent is offline");
		} else if (spProxy.isOutOfSync()) {
			return new ProxyAssignabilityStatus(false, "Proxy is out of sync");
		} else if (spProxy.getStatus() > 1) {
			return new ProxyAssignabilityStatus(false, "Proxy status is not valid");
		} else {
			try {
				aclient.testAssignability(String.valueOf(proxy.getAgentId()), nativeVolId);
			} catch (Exception e) {
				logger.info("Error checking assignability for proxy", e);
				return new ProxyAssignabilityStatus(false, "Proxy is not assignable for provided volume");
			}
		}
		return new ProxyAssignabilityStatus(true, "");
	}
}

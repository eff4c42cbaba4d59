// A plain stand-in for a vCenter (test scope: the tests start it on loopback and end it). It hands on to Debian's
// govmomi vSphere simulator (golang-github-vmware-govmomi-dev), whose vCenter model (simulator.VPX: datacenter,
// cluster, hosts, VMs, datastores, networks; the tagging REST API of vapi/simulator) does the work, and serves https
// as a vCenter does, with the simulator's certificate for 127.0.0.1. Built offline in GOPATH mode:
//
//	GO111MODULE=off GOPATH=/usr/share/gocode go build -o target/vcenter stubs/vcenter/vcenter.go
//	target/vcenter -listen 127.0.0.1:PORT -user USER -password PASSWORD
//
// It answers in the vSphere 6.0 schema of the server's client (yavijava 6.0.05): the model leaves out the members
// that client cannot read (later ServiceContent managers, HostConfigInfo.deploymentInfo and graphicsConfig,
// HostScsiDisk.scsiDiskType, HostIoFilterInfo.type) and gets what a vCenter has and the simulator lacks (an instance
// UUID of its own, backing UUIDs on its VMs' disks, the user's domain in its user directory with the user in it, the
// authorization manager's privilege list); a managed object reference writes its own "type" attribute first, and an
// empty list of the tagging API (a GET, or a tag's list-attached-objects) is written [] (the simulator writes null);
// a tag's list-attached-objects is taken without a body, as a vCenter takes it (the simulator reads a JSON body). It
// runs in a temp directory of its own, where it makes the folder of an NFS datastore's local path before the
// simulator mounts it (the simulator adds a NAS datastore only at a folder of that name; a vCenter mounts the
// export). Every answer comes from the simulator's model.
package main

import (
	"bytes"
	"crypto/tls"
	"flag"
	"fmt"
	"io"
	"net/http"
	"net/http/httptest"
	"net/url"
	"os"
	"os/signal"
	"regexp"
	"strconv"
	"strings"
	"syscall"

	"github.com/google/uuid"
	"github.com/vmware/govmomi/simulator"
	_ "github.com/vmware/govmomi/vapi/simulator"
	"github.com/vmware/govmomi/vim25/soap"
	"github.com/vmware/govmomi/vim25/types"
)

// a reference as the simulator writes it in a property value, its "type" attribute after the schema instance type
var mor = regexp.MustCompile(`((?:xmlns:[\w-]+="[^"]*" )?[\w-]+:type="ManagedObjectReference") (type="[^"]*")`)

func main() {
	listen := flag.String("listen", "127.0.0.1:8989", "address:port to serve on")
	user := flag.String("user", "administrator@vsphere.local", "user name")
	password := flag.String("password", "password", "password")
	flag.Parse()

	// the user it is told to accept is a user of its directory's domain, with the rights of the simulator's users
	name, domain := *user, "vsphere.local"
	if at := strings.LastIndex(*user, "@"); at > 0 {
		name, domain = (*user)[:at], (*user)[at+1:]
	}
	simulator.DefaultUserGroup = append(simulator.DefaultUserGroup,
		&types.UserSearchResult{FullName: name, Principal: strings.ToUpper(domain) + `\` + name})

	dir, err := os.MkdirTemp("", "vcenter-")
	if err == nil {
		err = os.Chdir(dir)
	}
	if err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	defer os.RemoveAll(dir)
	model := simulator.VPX()
	if err := model.Create(); err != nil {
		fmt.Fprintln(os.Stderr, err)
		os.Exit(1)
	}
	sixZero(domain)
	model.Service.Listen = &url.URL{Host: *listen, User: url.UserPassword(*user, *password)}
	model.Service.TLS = new(tls.Config)
	model.Service.RegisterEndpoints = true
	server := model.Service.NewServer()
	sdk := server.Config.Handler
	server.Config.Handler = http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		list := r.URL.Query().Get("~action") == "list-attached-objects"
		if list && r.ContentLength == 0 {
			r.Body = io.NopCloser(strings.NewReader("{}")) // a vCenter takes it without a body (the tag is in the path)
		}
		out := httptest.NewRecorder()
		sdk.ServeHTTP(out, r)
		for key, values := range out.Header() {
			w.Header()[key] = values
		}
		body := mor.ReplaceAll(out.Body.Bytes(), []byte("$2 $1"))
		if (r.Method == http.MethodGet || list) && strings.HasPrefix(r.URL.Path, "/rest/") && string(bytes.TrimSpace(body)) == `{"value":null}` {
			body = []byte(`{"value":[]}`) // an empty list, as a vCenter writes it
		}
		w.Header().Set("Content-Length", strconv.Itoa(len(body)))
		w.WriteHeader(out.Code)
		w.Write(body)
	})
	fmt.Println(server.URL)

	stop := make(chan os.Signal, 1)
	signal.Notify(stop, syscall.SIGINT, syscall.SIGTERM)
	<-stop
	server.Close()
}

// nasDatastores is a host's datastore system that makes the folder of an NFS datastore's local path (in the working
// directory) before the simulator mounts the datastore there.
type nasDatastores struct{ simulator.HostDatastoreSystem }

func (dss *nasDatastores) CreateNasDatastore(ctx *simulator.Context, c *types.CreateNasDatastore) soap.HasFault {
	os.Mkdir(c.Spec.LocalPath, 0o755)
	return dss.HostDatastoreSystem.CreateNasDatastore(ctx, c)
}

// sixZero leaves out of the model what the 6.0 schema lacks and adds what a vCenter has: its own instance UUID, a
// domain, the privileges (those of the model's Admin role, by group) and disk backing UUIDs.
func sixZero(domain string) {
	content := &simulator.Map.Get(types.ManagedObjectReference{Type: "ServiceInstance", Value: "ServiceInstance"}).(*simulator.ServiceInstance).Content
	content.About.InstanceUuid = uuid.New().String() // its own, as the simulator means (it sets it on a copy)
	content.VStorageObjectManager = nil
	content.HealthUpdateManager = nil
	content.FailoverClusterConfigurator = nil
	content.FailoverClusterManager = nil
	content.HostSpecManager = nil
	simulator.Map.Get(*content.UserDirectory).(*simulator.UserDirectory).DomainList = []string{domain}
	auth := simulator.Map.Get(*content.AuthorizationManager).(*simulator.AuthorizationManager)
	groups := map[string]bool{}
	for _, role := range auth.RoleList {
		if role.Name != "Admin" {
			continue
		}
		for _, id := range role.Privilege {
			group := id[:strings.LastIndex(id, ".")]
			auth.PrivilegeList = append(auth.PrivilegeList,
				types.AuthorizationPrivilege{PrivId: id, Name: id[len(group)+1:], PrivGroupName: group})
			auth.Description.Privilege = append(auth.Description.Privilege,
				&types.ElementDescription{Description: types.Description{Label: id, Summary: id}, Key: id})
			if !groups[group] {
				groups[group] = true
				auth.Description.PrivilegeGroup = append(auth.Description.PrivilegeGroup,
					&types.ElementDescription{Description: types.Description{Label: group, Summary: group}, Key: group})
			}
		}
	}
	for _, entity := range simulator.Map.All("HostSystem") {
		host := entity.(*simulator.HostSystem)
		config := host.Config
		config.DeploymentInfo = nil
		config.GraphicsConfig = nil
		for i := range config.IoFilterInfo {
			config.IoFilterInfo[i].Type = ""
		}
		simulator.Map.Put(&nasDatastores{*simulator.Map.Get(*host.ConfigManager.DatastoreSystem).(*simulator.HostDatastoreSystem)})
		storage := simulator.Map.Get(*host.ConfigManager.StorageSystem).(*simulator.HostStorageSystem)
		for _, luns := range [][]types.BaseScsiLun{config.StorageDevice.ScsiLun, storage.StorageDeviceInfo.ScsiLun} {
			for _, lun := range luns {
				if disk, ok := lun.(*types.HostScsiDisk); ok {
					disk.ScsiDiskType = ""
				}
			}
		}
	}
	for _, entity := range simulator.Map.All("VirtualMachine") {
		vm := entity.(*simulator.VirtualMachine)
		for _, device := range vm.Config.Hardware.Device {
			if disk, ok := device.(*types.VirtualDisk); ok {
				if backing, ok := disk.Backing.(*types.VirtualDiskFlatVer2BackingInfo); ok && backing.Uuid == "" {
					backing.Uuid = uuid.NewSHA1(uuid.NameSpaceOID, []byte(fmt.Sprintf("%s/%d", vm.Config.Uuid, disk.Key))).String()
				}
			}
		}
	}
}
